/*
 * Owns one locally persisted protocol session: the constructor picks up identity material and
 * opens a CompositeStateStore, and public methods then read or advance the persisted state under
 * one fair lock. Identity comes either from namespace-local stores or from an opened
 * ExistingAccount. Only the account-backed path checks or seeds persisted state at construction.
 * execute sends each command through a fixed sequence of StepTimer-timed steps: account guard,
 * journal recovery, decode, restore, protocol invocation, validation, conditional publish and
 * result build. readEvidence reuses the first steps read-only. Plaintext snapshots and key copies
 * are zero-filled in finally blocks once used.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public final class SecureWireSession {
    /**
     * Display names are 1 to 80 characters with no control characters.
     */
    public static final RegexMatcher DISPLAY_NAME_PATTERN = new RegexMatcher("[^\\p{Cntrl}]{1,80}");
    /**
     * Review handles are 16 to 128 letters, digits, underscores or hyphens.
     */
    public static final RegexMatcher REVIEW_HANDLE_PATTERN = new RegexMatcher("[A-Za-z0-9_-]{16,128}");
    /**
     * A disposition is an uppercase letter followed by 1 to 63 uppercase letters, digits or
     * underscores, so "APPLIED" passes and "applied" or "A" fails.
     */
    public static final RegexMatcher DISPOSITION_PATTERN;
    public final Role role;
    public final String displayName;
    public final DelegatingSupplier clock;
    public final ExistingAccount sessionAccount;
    public final StepTimer timing;
    public final Context context;
    /**
     * Fair lock: execute and readEvidence run one at a time, and waiting threads get the lock in
     * arrival order.
     */
    public final ReentrantLock lock;
    public final InstallationIdentity installation;
    public final IdentityKeyPair identityKeys;
    /**
     * Either the identity's encoded signing key or the account's tertiary value; it is passed to
     * the store and compared by verifyAccountBinding.
     */
    public final byte[] bindingKey;
    public final CompositeStateStore store;

    static {
        Pattern.compile("[0-9a-f]{64}");
        DISPOSITION_PATTERN = new RegexMatcher("[A-Z][A-Z0-9_]{1,63}");
    }

    public SecureWireSession(Context context, Role role, String displayName, String namespace, DelegatingSupplier clock, ExistingAccount sessionAccount, B1TimingReporter timingReporter) {
        this.role = role;
        this.displayName = displayName;
        this.clock = clock;
        this.sessionAccount = sessionAccount;
        this.timing = new StepTimer(timingReporter);
        // Only the application context is kept; verifyAccountBinding later uses it to reopen the
        // account.
        this.context = context.getApplicationContext();
        this.lock = new ReentrantLock(true);
        if (!DISPLAY_NAME_PATTERN.matches(displayName)) {
            ErrorReporter.fail("Invalid local displayName");
            throw null;
        }
        // Without an account, the installation and identity keys are loaded from namespace-scoped
        // stores, each through that store's withLock.
        if (sessionAccount == null) {
            InstallationStore installationStore = new InstallationStore(context, namespace);
            InstallationIdentity installationIdentity = (InstallationIdentity) installationStore.withLock(new IdentityLoader(installationStore, 1));
            this.installation = installationIdentity;
            IdentityVault identityVault = new IdentityVault(context, installationIdentity.deviceId, Curve25519Field.namespaceSecret(namespace), namespace);
            IdentityKeyPair identityKeyPair = (IdentityKeyPair) identityVault.withLock(new IdentityBootstrap(identityVault, 1));
            this.identityKeys = identityKeyPair;
            this.bindingKey = identityKeyPair.identity.signingKey.encoded();
        } else {
            // An account whose id equals the session namespace is rejected.
            if (namespace.equals(sessionAccount.accountId)) {
                ErrorReporter.fail("Account and session namespaces must differ");
                throw null;
            }
            OpenedAccount openedAccount = sessionAccount.openAccount(this.context);
            this.installation = (InstallationIdentity) openedAccount.primary;
            this.identityKeys = (IdentityKeyPair) openedAccount.secondary;
            this.bindingKey = (byte[]) openedAccount.tertiary;
        }
        this.store = new CompositeStateStore(context, namespace, this.installation.deviceId, this.bindingKey);
        // Only account-backed sessions verify or create the persisted state while being
        // constructed.
        if (sessionAccount != null) {
            CompositeHead stateSnapshot = this.store.readState();
            byte[] bytes = stateSnapshot.plaintext;
            try {
                if (bytes != null) {
                    PortCompositeKey holder = ExceptionUtil.decodeComposite(bytes);
                    if (holder.role != role || !Objects2.areEqual(holder.displayName, displayName)) {
                        throw new ContextStateException("LOCAL_CONFIGURATION_MISMATCH", "Persisted B1 session configuration differs");
                    }
                    PortDurableState binding = holder.portState;
                    // The clock is read only for its check, which throws on a negative value; the
                    // value itself is discarded.
                    readClock();
                    TableProtocol.restoreBootstrapState(role, displayName, this.identityKeys, this.installation.deviceId, binding);
                } else {
                    readClock();
                    BootstrapReducer result = TableProtocol.createBootstrapState(role, displayName, this.identityKeys, this.installation.deviceId);
                    byte[] bytesU = ExceptionUtil.encodeComposite(new PortCompositeKey(role, displayName, result.toStoredState()));
                    List<byte[]> storageKeys = buildRootKeys();
                    try {
                        // The new snapshot is published against the journal head just read, using
                        // the keys from buildRootKeys; the returned plaintext is wiped straight
                        // away.
                        byte[] nextPlain = CompositeStateStore.publishSnapshotWithDefaults(this.store, stateSnapshot.journalHead, bytesU, storageKeys, 8).plaintext;
                        if (nextPlain != null) {
                            Arrays.fill(nextPlain, 0, nextPlain.length, (byte) 0);
                        }
                    } finally {
                        // The encoded state and all four key buffers are wiped even if publishing
                        // throws.
                        Arrays.fill(bytesU, 0, bytesU.length, (byte) 0);
                        Iterator<byte[]> it = storageKeys.iterator();
                        while (it.hasNext()) {
                            ByteArrays.wipe(it.next());
                        }
                    }
                }
            } finally {
                if (bytes != null) {
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                }
            }
        }
    }

    /**
     * Rejects malformed commands before any state is read; command kinds not listed pass
     * unchecked. Both payload kinds must be 1 to 262144 bytes, so an empty array or one of 262145
     * bytes fails with INVALID_COMMAND.
     */
    public static void validateCommand(Nameable command) {
        if (command instanceof AcceptOfferAction) {
            Curve25519Field.requireValidId(((AcceptOfferAction) command).offerId);
        } else if (command instanceof ObserveReturnNameProvider) {
            Curve25519Field.requireValidId(((ObserveReturnNameProvider) command).label);
        } else if (command instanceof ConfirmNamed) {
            String identifier = ((ConfirmNamed) command).identifier;
            if (!REVIEW_HANDLE_PATTERN.matches(identifier)) {
                throw new ContextStateException("INVALID_COMMAND", "Invalid review handle");
            }
        } else if (command instanceof IngestControlMessage) {
            byte[] bArr = ((IngestControlMessage) command).payload;
            if (bArr.length == 0 || bArr.length > 262144) {
                throw new ContextStateException("INVALID_COMMAND", "Invalid inbound wire");
            }
        } else if (command instanceof IngestRelationPayload) {
            byte[] bArr2 = ((IngestRelationPayload) command).bytes;
            if (bArr2.length == 0 || bArr2.length > 262144) {
                throw new ContextStateException("INVALID_COMMAND", "Invalid inbound wire");
            }
        }
    }

    /**
     * Passes only when the result's bootstrap state is one of the allowed names.
     */
    public static final void checkBootstrapPhase(PortResult result, String... allowed) {
        requireContract("unexpected bootstrap phase", ByteArrays.contains(allowed, result.status.bootstrapState));
    }

    /**
     * Turns a failed condition into a PORT_COMMAND_CONTRACT error with the detail appended to the
     * message.
     */
    public static final void requireContract(String detail, boolean condition) {
        if (!condition) {
            throw new ContextStateException("PORT_COMMAND_CONTRACT", "Wire port result violates command contract: ".concat(detail));
        }
    }

    public static final void checkDisposition(PortResult result, String... allowed) {
        requireContract("unexpected disposition", ByteArrays.contains(allowed, result.disposition));
    }

    /**
     * Rejects a port result whose disposition is malformed or that carries more than 4 outbound
     * artifacts. Each artifact must hold 1 to 262144 bytes, and its stored digest must equal
     * ListFactory.digest of its content.
     */
    public static void validateResult(PortResult result) {
        String disposition = result.disposition;
        List<OutboundArtifact> artifacts = result.outgoing;
        if (!DISPOSITION_PATTERN.matches(disposition)) {
            throw new ContextStateException("INVALID_PORT_RESULT", "Invalid port disposition");
        }
        if (artifacts.size() > 4) {
            throw new ContextStateException("INVALID_PORT_RESULT", "Too many outbound artifacts");
        }
        for (OutboundArtifact artifact : artifacts) {
            byte[] bytes = artifact.content;
            WireType kind = artifact.kind;
            if (bytes.length == 0 || bytes.length > 262144 || !Objects2.areEqual(artifact.digest, ListFactory.digest(bytes))) {
                throw new ContextStateException("INVALID_PORT_RESULT", "Invalid outbound artifact");
            }
            if (kind == WireType.EXTERNAL_LINK) {
                // A link must be non-empty, bounded and round-trip through UTF-8 unchanged
                Charset charset = StandardCharsets.UTF_8;
                String str = new String(bytes, charset);
                // The decoded string must be 1 to 32768 chars long. Re-encoding it catches
                // malformed UTF-8, because Java's decoder substitutes U+FFFD for bad sequences, so
                // the bytes no longer match.
                if (1 <= str.length() && str.length() < 32769) {
                    byte[] bytesF = str.getBytes(charset);
                    if (!Arrays.equals(bytesF, bytes)) {
                        throw new ContextStateException("INVALID_PORT_RESULT", "Invalid outbound external link");
                    }
                } else {
                    throw new ContextStateException("INVALID_PORT_RESULT", "Invalid outbound external link");
                }
            }
            // A codec must be present exactly when the kind is RELATION_WIRE; a codec on any other
            // kind, or none on a relation, fails.
            if ((kind == WireType.RELATION_WIRE) != (artifact.codec != null)) {
                throw new ContextStateException("INVALID_PORT_RESULT", "Relation artifact metadata does not match its outbound kind");
            }
        }
    }

    /**
     * Returns null when no snapshot has been persisted. Otherwise it decodes the snapshot, checks
     * role and display name against this session, restores it and reads its committed evidence,
     * all while holding the lock.
     */
    public final CommittedEvidence readEvidence() {
        StepTimer basis = this.timing;
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            basis.timedCallWithContext(RecoveryStep.ACCOUNT_GUARD, EvidenceAction.COMMITTED_EVIDENCE, null, new AccountBindingTask(this, 1));
            CompositeHead stateSnapshot = (CompositeHead) basis.timedCallWithContext(RecoveryStep.JOURNAL_RECOVER, EvidenceAction.COMMITTED_EVIDENCE, null, new AccountBindingTask(this, 5));
            byte[] plaintext = stateSnapshot.plaintext;
            try {
                if (plaintext == null) {
                    return null;
                }
                PortCompositeKey memberSnapshot = (PortCompositeKey) basis.timedCallWithContext(RecoveryStep.COMPOSITE_DECODE, EvidenceAction.COMMITTED_EVIDENCE, null, new RelayMessageDecoder(plaintext, 1));
                if (memberSnapshot.role != this.role || !Objects2.areEqual(memberSnapshot.displayName, this.displayName)) {
                    throw new ContextStateException("LOCAL_CONFIGURATION_MISMATCH", "Persisted B1 session configuration differs");
                }
                BootstrapReducer result = (BootstrapReducer) basis.timedCallWithContext(RecoveryStep.SESSION_RESTORE, EvidenceAction.COMMITTED_EVIDENCE, null, new SessionRestoreTask(this, memberSnapshot));
                return (CommittedEvidence) basis.timedCallWithContext(RecoveryStep.EVIDENCE_READ, EvidenceAction.COMMITTED_EVIDENCE, null, new RecoveryDataSupplier(result, 0));
            } finally {
                // The recovered plaintext is wiped whether decoding and restoring succeed or
                // throw.
                if (plaintext != null) {
                    Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                }
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Takes in one deferred entry of evidence as a command; an entry the protocol refuses as stale
     * or expired fails with its CodedException.
     */
    public final CoordinatorResult ingest(Nameable command) throws CodedException {
        return execute(command);
    }

    /**
     * Holding the lock, runs one command through the timed steps and returns its disposition,
     * status and outgoing artifacts. Any throwable, checked ones included, leaves through
     * sneakyThrow unwrapped.
     */
    public final CoordinatorResult execute(Nameable command) {
        try {
            StepTimer timing = this.timing;
            ReentrantLock lock = this.lock;
            lock.lock();
            try {
                EvidenceAction action = EvidenceAction.EXECUTE;
                timing.timedCallWithContext(RecoveryStep.ACCOUNT_GUARD, action, command.getName(), new AccountBindingTask(this, 6));
                // Commands are validated after the account guard step but before the clock is read
                // or any state is recovered.
                validateCommand(command);
                long now = readClock();
                CompositeHead head = (CompositeHead) timing.timedCallWithContext(RecoveryStep.JOURNAL_RECOVER, action, command.getName(), new AccountBindingTask(this, 0));
                try {
                    PortCompositeKey stored = (PortCompositeKey) timing.timedCallWithContext(RecoveryStep.COMPOSITE_DECODE, action, command.getName(), new BytesSupplier(head, 0));
                    // stored is null when nothing is persisted yet; the check applies only to
                    // existing state, and restore then receives null.
                    if (stored != null && (stored.role != role || !Objects2.areEqual(stored.displayName, displayName))) {
                        throw new ContextStateException("LOCAL_CONFIGURATION_MISMATCH",
                                "Persisted B1 role/displayName differs from this local session");
                    }
                    BootstrapReducer session = (BootstrapReducer) timing.timedCallWithContext(RecoveryStep.SESSION_RESTORE, action, command.getName(), new SessionRestoreTask(stored, this, now, 0));
                    if (session.role != role) {
                        throw new ContextStateException("PORT_ROLE_MISMATCH", "Wire port restored another role");
                    }
                    // An observe command returns the restored state with disposition OBSERVED and
                    // no artifacts, without invoking the protocol or publishing.
                    if (command instanceof ObserveCommand) {
                        // Observation reports the current state without invoking the protocol
                        byte[] persisted = head.plaintext;
                        byte[] snapshot = persisted != null ? persisted
                                : ExceptionUtil.encodeComposite(new PortCompositeKey(role, displayName, session.toStoredState()));
                        try {
                            OfferStage observeName = ObserveCommand.NAME;
                            B1CoordinatorStatus status = (B1CoordinatorStatus) timing.timedCallWithContext(RecoveryStep.RESULT_BUILD, action, observeName, new KeyedDerivationSupplier(this, session, head, snapshot, 0));
                            return new CoordinatorResult(observeName, "OBSERVED", status, EmptyList.INSTANCE, null);
                        } finally {
                            // Only a snapshot encoded here is wiped; a persisted one belongs to
                            // head and is wiped in the outer finally.
                            if (persisted == null) {
                                Arrays.fill(snapshot, 0, snapshot.length, (byte) 0);
                            }
                        }
                    }
                    // Encoding of the restored session before invocation; it is later compared
                    // with the candidate to detect whether the durable state changed.
                    byte[] input = (byte[]) timing.timedCallWithContext(RecoveryStep.INPUT_ENCODE, action, command.getName(), new PortStepTask(this, session, 8));
                    CoordinatorResult result;
                    try {
                        // Any command other than an observe command must be an InviteAction;
                        // otherwise this cast throws before the protocol runs.
                        PortTransition invocation = (PortTransition) timing.timedCallWithContext(RecoveryStep.PROTOCOL_INVOKE, action, command.getName(), new ControlAuth(this, session, (InviteAction) command, now));
                        BootstrapReducer nextSession = invocation.next;
                        PortResult portResult = invocation.result;
                        String disposition = portResult.disposition;
                        if (nextSession.role != role) {
                            throw new ContextStateException("PORT_ROLE_MISMATCH", "Wire port changed local role");
                        }
                        timing.timedCallWithContext(RecoveryStep.INPUT_COPY_CHECK, action, command.getName(), new PortCheckTask(7, this, session, input, false));
                        timing.timedCallWithContext(RecoveryStep.CANDIDATE_VALIDATE, action, command.getName(), new PortCheckTask(this, command, invocation, 8));
                        byte[] candidate = (byte[]) timing.timedCallWithContext(RecoveryStep.CANDIDATE_ENCODE, action, command.getName(), new PortStepTask(this, invocation, 9));
                        try {
                            byte[] persisted = head.plaintext;
                            // Constant-time comparison. A transition that leaves the encoding
                            // unchanged but reports APPLIED breaks the port contract.
                            boolean unchanged = MessageDigest.isEqual(input, candidate);
                            if (unchanged && disposition.equals("APPLIED")) {
                                throw new ContextStateException("PORT_APPLIED_WITHOUT_MUTATION",
                                        "Wire port reported APPLIED without changing durable semantics");
                            }
                            // Only publish when the durable state actually changed
                            CompositeHead published;
                            // Publishing is skipped when the candidate equals the persisted
                            // snapshot or the encoding didn't change, and the existing head is
                            // reused. For example, a rejected command on an existing session
                            // republishes nothing.
                            if (persisted != null && (MessageDigest.isEqual(persisted, candidate) || unchanged)) {
                                published = head;
                            } else {
                                published = (CompositeHead) timing.timedCallWithContext(RecoveryStep.DURABLE_PUBLISH, action, command.getName(), new PortCheckTask(9, this, head, candidate, false));
                            }
                            try {
                                byte[] durable = published.plaintext;
                                // After a transition there must be a durable snapshot, whether
                                // reused or newly published.
                                if (durable == null) {
                                    throw new ContextStateException("PERSISTENCE_INVARIANT",
                                            "B1 transition returned without an ACTIVE snapshot");
                                }
                                // The result is built from the decoded and restored durable
                                // snapshot rather than from the in-memory transition, so it
                                // reports what was actually persisted.
                                PortCompositeKey durableKey = (PortCompositeKey) timing.timedCallWithContext(RecoveryStep.DURABLE_DECODE, action, command.getName(), new RelayMessageDecoder(durable, 2));
                                BootstrapReducer durableSession = (BootstrapReducer) timing.timedCallWithContext(RecoveryStep.DURABLE_RESTORE, action, command.getName(), new SessionRestoreTask(this, durableKey, now));
                                PortStatus portStatus = (PortStatus) timing.timedCallWithContext(RecoveryStep.DURABLE_VALIDATE, action, command.getName(), new PortStepTask(durableSession, this, invocation));
                                OfferStage name = command.getName();
                                B1CoordinatorStatus status = (B1CoordinatorStatus) timing.timedCallWithContext(RecoveryStep.RESULT_BUILD, action, command.getName(), new ResultBuildTask(this, portStatus, published, durable, 2));
                                result = new CoordinatorResult(name, disposition, status, portResult.outgoing, portResult.inboundTransportAttempt);
                            } finally {
                                // Only a newly published head's plaintext is wiped here; the
                                // original head's plaintext is wiped in the outer finally.
                                if (published != head) {
                                    byte[] durable = published.plaintext;
                                    if (durable != null) {
                                        Arrays.fill(durable, 0, durable.length, (byte) 0);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            // On failure the candidate is wiped and the throwable rethrown; on
                            // success it is zero-filled just below.
                            ByteArrays.wipe(candidate);
                            throw t;
                        }
                        Arrays.fill(candidate, 0, candidate.length, (byte) 0);
                    } catch (Throwable t) {
                        // Likewise the input encoding is wiped on any failure and zero-filled on
                        // success.
                        ByteArrays.wipe(input);
                        throw t;
                    }
                    Arrays.fill(input, 0, input.length, (byte) 0);
                    return result;
                } finally {
                    byte[] plaintext = head.plaintext;
                    if (plaintext != null) {
                        Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                    }
                }
            } finally {
                lock.unlock();
            }
        } catch (Throwable thrown) {
            // Rethrown as is, so a CodedException from the protocol reaches callers of ingest
            // without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns four new arrays: the encoded private key, the encoded public key, and the last 32
     * bytes of each. The caller must wipe them, as the constructor does in its finally.
     */
    public final List<byte[]> buildRootKeys() {
        byte[] privateSeed = identityKeys.privateKey.encoded();
        byte[] publicKey = identityKeys.publicKey.encoded();
        return Lists.listOf(privateSeed, publicKey, ByteArrays.copyOfRange(privateSeed, privateSeed.length - 32, privateSeed.length), ByteArrays.copyOfRange(publicKey, publicKey.length - 32, publicKey.length));
    }

    /**
     * A negative clock value is rejected; zero is accepted.
     */
    public final long readClock() {
        long clockMs = ((Number) this.clock.invoke()).longValue();
        if (clockMs < 0) {
            throw new ContextStateException("INVALID_CLOCK", "B1 clock is invalid");
        }
        return clockMs;
    }

    /**
     * Does nothing without an account. With one, it reopens the account and throws if its
     * installation or binding key differs from those captured at construction. The reopened key is
     * then wiped.
     */
    public final void verifyAccountBinding() {
        ExistingAccount accountBinding = this.sessionAccount;
        if (accountBinding != null) {
            OpenedAccount freshAccount = accountBinding.openAccount(this.context);
            byte[] rootKey = (byte[]) freshAccount.tertiary;
            try {
                if (!((InstallationIdentity) freshAccount.primary).equals(this.installation) || !MessageDigest.isEqual(rootKey, this.bindingKey)) {
                    throw new ContextStateException("ACCOUNT_BINDING_MISMATCH", "Account changed while the session was open");
                }
            } finally {
                Arrays.fill(rootKey, 0, rootKey.length, (byte) 0);
            }
        }
    }

    /**
     * Builds a status from this installation, the current process id, the identity's person id and
     * digest, the digest of the given plaintext, the port status fields and the given generation.
     */
    public final B1CoordinatorStatus createWireResult(PortStatus result, long generation, byte[] plaintext) {
        InstallationIdentity installation = this.installation;
        IdentityKeyPair keyPair = this.identityKeys;
        return new B1CoordinatorStatus(installation.deviceId, installation.installationId, android.os.Process.myPid(),
                keyPair.identity.personId.value, keyPair.identity.identityDigest().value, ListFactory.digest(plaintext),
                result.bootstrapState, result.relationState, result.relationId, result.peerPersonId, result.reviewHandle,
                result.epochId, result.lifecycleGeneration, result.lastRetiredEpoch, generation, result.bootstrapExpiresAt);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so nothing is checked at run time and the original throwable
        // propagates; the method never returns normally.
        throw (T) thrown;
    }
}
