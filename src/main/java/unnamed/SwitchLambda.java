/*
 * Runs one of fourteen operations behind a single ObjectFunction, chosen by the variant number
 * fixed at construction. The operations are: admitting a relay principal binding, checking a
 * recovery kit against an account, recording a recovery document write, starting a meeting resume,
 * signing a meeting commit, connecting a meeting, sealing a shared note, rebuilding an owner
 * install request, sending peer custody, opening a pump stream, storing a vault object, layering
 * an inner TLS engine, sending a MAC and opening a connection capsule. Each branch casts the four
 * captured fields and the call's argument to the types it needs. Branches share no state with each
 * other; anything that changes lives in the captured objects or the argument. Every throwable from
 * any branch leaves unwrapped through sneakyThrow.
 */
package unnamed;

import android.view.View;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import javax.net.ssl.SSLEngine;

import org.draranex.app.DraraNexMeetingActivity;

/**
 * All fields are final and set once per constructor, so the same instance can be invoked again
 * with a different argument. The result then depends only on the captured objects' current state.
 */
public final class SwitchLambda implements ObjectFunction {
    /**
     * Chooses the branch in invokeSuspend. Values 0 to 12 select the numbered cases, and any other
     * value runs the default branch.
     */
    public final int variant;
    /**
     * The runtime type of first through fourth depends on variant, and each branch casts them. A
     * wrong type therefore surfaces as ClassCastException when the function is invoked, not when
     * it is constructed.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * General constructor taking the variant explicitly as the last argument. The other
     * constructors fix variants 4, 12, 7 and 9 and assign the fields in their own order.
     */
    public SwitchLambda(Object first, Object second, Object third, Object fourth, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Interprets the argument according to variant. Branches that produce no value return
     * UnitType.a, and some refusal paths return null after reporting.
     */
    @Override
    public final Object invokeSuspend(Object object) {
        // The single catch at the end of this try lets checked exceptions thrown inside any branch
        // escape a method that declares none.
        try {
            // The default label is written first, but Java takes it only when no case label from 0
            // to 12 matches.
            switch (this.variant) {
                default: {
                    RelayServiceOwner registry = (RelayServiceOwner) this.first;
                    TrustStore trustStore = (TrustStore) this.second;
                    String scope = (String) this.third;
                    String principalId = (String) this.fourth;
                    // The argument list is handed to every registry call below and may receive a
                    // DirectoryLease through add on failure, so callers must pass a list that
                    // supports add.
                    List modules = (List) object;
                    // The getClass() calls here and throughout only force a NullPointerException
                    // early when the reference is null.
                    modules.getClass();
                    // Routes are resolved before the principal id is validated. Their values are
                    // read as AccountEntry objects keyed by principal id further down.
                    LinkedHashMap map = registry.resolveRoutes(trustStore, scope, modules);
                    // A principal id must be exactly 64 characters from 0-9 and a-f. An id of the
                    // right length that contains an uppercase letter does not match.
                    Pattern pattern = Pattern.compile("[0-9a-f]{64}");
                    pattern.getClass();
                    principalId.getClass();
                    Preconditions.require(pattern.matcher(principalId).matches());

                    AccountRecord2 preparedBinding;
                    try {
                        // The certificate record must load and be valid at the time read from
                        // registry.clock. Either step failing sends control to the cleanup below.
                        preparedBinding = trustStore.loadCertificate(principalId);
                        preparedBinding.checkValidAt(((Number) registry.clock.get()).longValue());
                    } catch (Exception exception) {
                        // On any failure, an existing active binding for this principal is first
                        // passed to _delete together with the caller's list.
                        RelayLease proofHolder = (RelayLease) registry.activeBindings.get(principalId);
                        if (proofHolder != null) {
                            registry._delete(proofHolder, modules);
                        }
                        // The short-circuit OR means any exception that is not a
                        // RelayServiceException always leads to _deletePrincipal. A
                        // RelayServiceException leads there only when the contains test over
                        // STORAGE and CLOSED accepts its reason.
                        if (!(exception instanceof RelayServiceException) || ArrayOps.n1(new ErrorKind2[] { ErrorKind2.STORAGE, ErrorKind2.CLOSED }).contains(((RelayServiceException) exception).reason)) {
                            registry._deletePrincipal(modules);
                        }
                        // The original exception is rethrown after cleanup, so callers see the
                        // load or validity failure itself.
                        throw exception;
                    }

                    // A principal absent from the routes gets both a null owner binding and a null
                    // directory. The binding is then built without an owner handler or a directory
                    // lease.
                    AccountEntry routeValue = (AccountEntry) map.get(principalId);
                    RelayOwnerBinding ownerBinding = routeValue != null ? routeValue.ownerBinding : null;
                    AccountEntry routeValue2 = (AccountEntry) map.get(principalId);
                    RelayPrincipalCertificate directory = routeValue2 != null ? routeValue2.certificate : null;

                    // Keep the active binding only when certificate, owner and directory are all unchanged
                    RelayLease activePeerState = (RelayLease) registry.activeBindings.get(principalId);
                    // An existing binding is kept only if the public key matches, the two owner
                    // fingerprints pass KotlinIntrinsics.k, and the directory fingerprints pass it
                    // too. Null on both sides is compared the same way as real fingerprints.
                    if (activePeerState != null) {
                        if (activePeerState.certificate.publicKey.equals(preparedBinding.publicKey)) {
                            RelayOwnerBinding bindingOwner = activePeerState.ownerBinding;
                            String ownerBindingFingerprint = bindingOwner != null ? bindingOwner.fingerprint : null;
                            String nextOwnerBindingFingerprint = ownerBinding != null ? ownerBinding.fingerprint : null;
                            if (KotlinIntrinsics.k(ownerBindingFingerprint, nextOwnerBindingFingerprint)) {
                                DirectoryLease configOwner = activePeerState.directoryLease;
                                if (KotlinIntrinsics.k(configOwner != null ? configOwner.certificate.fingerprint : null, directory != null ? directory.fingerprint : null)) {
                                    // Nulling the local marks the binding as kept. The map still
                                    // holds it, so the read below finds it and skips building a
                                    // new one.
                                    activePeerState = null;
                                }
                            }
                        }

                        // Reached with a non-null value only when one of the three checks failed.
                        // The outdated binding goes to _delete before any replacement is built.
                        if (activePeerState != null) {
                            registry._delete(activePeerState, modules);
                        }
                    }

                    // A non-null value here skips the whole creation block and goes straight to
                    // accept with the existing binding.
                    RelayLease acceptedActivePeerState = (RelayLease) registry.activeBindings.get(principalId);

                    if (acceptedActivePeerState == null) {
                        // The limit applies only when a new binding is needed. With 16 bindings
                        // present, a new principal is refused with CAPACITY, while a kept binding
                        // never reaches this check.
                        boolean y = registry.activeBindings.size() < 16;
                        ErrorKind2 capacity = ErrorKind2.CAPACITY;
                        if (y == false) {
                            ErrorReporter.reject(capacity);
                            return null;
                        }

                        // Narrow the binding window to the validity of every certificate in the chain
                        long certificateBindingStart = preparedBinding.notBefore;
                        long certificateBindingEnd = preparedBinding.notAfter;
                        Iterator ii = preparedBinding.chain.iterator();
                        while (ii.hasNext()) {
                            // Chain entries with an empty payload are skipped and do not narrow
                            // the window.
                            byte[] leafCert = ((RelayServiceEndpoint) ii.next()).getPayloadCopy();
                            if (leafCert.length != 0) {
                                Certificate certificate = CertificateFactory.getInstance("X.509")
                                        .generateCertificate(new ByteArrayInputStream(leafCert));
                                certificate.getClass();
                                X509Certificate x509Certificate = (X509Certificate) certificate;
                                // Negating, flooring and negating again rounds notBefore up to
                                // whole seconds. For example, 1500 ms gives -floorDiv(-1500, 1000)
                                // = 2, so the start never precedes the certificate.
                                long verifyNotBefore = -Math.floorDiv(-x509Certificate.getNotBefore().getTime(), 1000L);
                                certificateBindingStart = Math.max(certificateBindingStart, verifyNotBefore);
                                // notAfter is floored to seconds and one is added. For example,
                                // 9999 ms gives 9 + 1 = 10. Start only moves later and end only
                                // earlier, so the result is the intersection of all validity
                                // periods.
                                long verifyNotAfter = Math.floorDiv(x509Certificate.getNotAfter().getTime(), 1000L);
                                certificateBindingEnd = Math.min(certificateBindingEnd, verifyNotAfter + 1L);
                            }
                        }

                        DirectoryLease dirForExtraction;
                        // A DirectoryLease is built only when the route names a directory. It
                        // carries the principal's stored certificate and secret.
                        if (directory != null) {
                            // The lock on trustStore keeps the reload and the read of its entries
                            // together with respect to other code locking the same store.
                            synchronized (trustStore) {
                                trustStore.loadCertificate(principalId);
                                RelayPrincipalMaterial preparedRelayInfo = ((BindingEntry) MapExtensions.W0(trustStore.entries, principalId)).material;
                                // Missing material raises TRUST and closed material raises CLOSED.
                                // Either throw happens before any lease exists, so the catch below
                                // has nothing to hand back.
                                if (preparedRelayInfo == null) {
                                    throw new RelayServiceException(ErrorKind2.TRUST);
                                }
                                if (preparedRelayInfo.closed) {
                                    throw new RelayServiceException(ErrorKind2.CLOSED);
                                }
                                dirForExtraction = new DirectoryLease(preparedRelayInfo.certificate, preparedRelayInfo.secret);
                            }
                        } else {
                            dirForExtraction = null;
                        }

                        try {
                            // The session factory turns the certificate record into a handle. A
                            // channel that is already closed is refused with REVOKED before any
                            // bookkeeping.
                            RelayLease.Handle verification = (RelayLease.Handle) registry.sessionFactory.apply(preparedBinding);
                            if (verification.channel.closed) {
                                Errors.fail(ConnectionErrorCode.REVOKED);
                                throw null;
                            }

                            // The channel is compared by identity with each object in the caller's
                            // list. If it is already present, the principal is removed and CONFIG
                            // is raised.
                            boolean uniqueSession = modules.isEmpty();
                            if (!uniqueSession) {
                                for (Object element : modules) {
                                    AutoCloseable selectedSession = (AutoCloseable) element;
                                    if (selectedSession == verification.channel) {
                                        registry._deletePrincipal(modules);
                                        Errors.fail(ConnectionErrorCode.CONFIG);
                                        throw null;
                                    }
                                }
                            }

                            // The same identity check runs against every active binding's channel,
                            // so one channel never backs two bindings.
                            Collection value = registry.activeBindings.values();
                            value.getClass();
                            if (!value.isEmpty()) {
                                for (Object element : value) {
                                    RelayLease proofValue = (RelayLease) element;
                                    if (proofValue.peerClock.channel == verification.channel) {
                                        registry._deletePrincipal(modules);
                                        Errors.fail(ConnectionErrorCode.CONFIG);
                                        throw null;
                                    }
                                }
                            }

                            // The lease records the certificate record, owner binding, directory
                            // lease, session handle and the narrowed validity window in seconds.
                            acceptedActivePeerState = new RelayLease(preparedBinding, ownerBinding, dirForExtraction, verification, certificateBindingStart, certificateBindingEnd);

                            // Only owner-bound principals get a membership handler on their
                            // channel. The handler receives the directory certificate, or null
                            // without a directory, plus the owner fingerprint and callbacks tied
                            // to registry and the new lease.
                            if (ownerBinding != null) {
                                RelaySession2 relaySession = verification.channel;
                                RelayPrincipalCertificate leasedDirectory;
                                if (dirForExtraction != null) {
                                    leasedDirectory = dirForExtraction.certificate;
                                } else {
                                    leasedDirectory = null;
                                }
                                String fp = ownerBinding.fingerprint;
                                SwitchTask3 getOrDiscover = new SwitchTask3(registry, acceptedActivePeerState, 6);
                                ProofSigner proofSigner = new ProofSigner(registry, acceptedActivePeerState, dirForExtraction, 0);
                                ChainedTask kickTask = new ChainedTask(registry, acceptedActivePeerState, dirForExtraction, ownerBinding, 11);
                                ProofSigner reportFailure = new ProofSigner(registry, acceptedActivePeerState, dirForExtraction, 1);
                                relaySession.setHandler(new RelayMembershipContext(leasedDirectory, fp, getOrDiscover, proofSigner, kickTask, null, reportFailure, 32));
                            }

                            // The binding is stored only after every check and the handler setup
                            // succeed. A throw earlier leaves activeBindings unchanged.
                            registry.activeBindings.put(principalId, acceptedActivePeerState);
                        } catch (Throwable throwable) {
                            // Hand the lease to the caller so it gets closed
                            if (dirForExtraction != null) {
                                modules.add(dirForExtraction);
                            }
                            // After the optional hand-off the original throwable propagates
                            // unchanged.
                            throw throwable;
                        }
                    }

                    // count is raised only after accept succeeds, so a rejected state is never
                    // counted.
                    boolean changesAccepted = registry.accept(acceptedActivePeerState, modules);
                    // When accept returns false, REVOKED is raised and the count stays as it was.
                    if (!changesAccepted) {
                        Errors.fail(ConnectionErrorCode.REVOKED);
                        throw null;
                    }
                    acceptedActivePeerState.count += 1L;

                    // The result pairs registry with the lease that was accepted, whether it was
                    // kept or newly created.
                    return new Registry(registry, acceptedActivePeerState);
                }
                case 0: {
                    // Both the account digest mismatch and the grants mismatch raise this same
                    // code, so a caller cannot tell which check failed.
                    ProtocolErrorCode expectedRecoveryCapability = ProtocolErrorCode.PIN_MISMATCH;
                    RecoveryKitStore recoveryKitStore = (RecoveryKitStore) this.first;
                    byte[] encryptedRecoveryKit = (byte[]) this.second;
                    AccountRecord accountRecord = (AccountRecord) this.third;
                    RegexPattern accountTarget = (RegexPattern) this.fourth;
                    byte[] pin = (byte[]) object;
                    pin.getClass();

                    // The kit is parsed from the encrypted bytes with the argument as PIN. A wrong
                    // PIN may fail here or in the digest comparisons below.
                    KeyBlob kit = recoveryKitStore.parseKit(encryptedRecoveryKit, pin);
                    try {
                        byte[] accountDigest = kit.accountDigest;
                        // The comparison works on a copy, so the finally block can zero it without
                        // touching kit.accountDigest.
                        byte[] recoveryBytes = Arrays.copyOf(accountDigest, accountDigest.length);
                        try {
                            // MessageDigest.isEqual returns false for any length or byte
                            // difference.
                            boolean metadataValid = MessageDigest.isEqual(recoveryBytes, accountRecord.accountDigest);
                            if (metadataValid == false) {
                                throw new AccountOperationException(expectedRecoveryCapability);
                            }
                        } finally {
                            Arrays.fill(recoveryBytes, 0, recoveryBytes.length, (byte) 0);
                        }

                        // The grants are re-encoded from the kit and compared byte for byte with
                        // accountRecord.grantsDigest. The encoding is zeroed afterwards whether or
                        // not the comparison passes.
                        byte[] encodedGrants = PayloadCodec.encodeGrants(kit.grants);
                        try {
                            boolean grantsMatch = MessageDigest.isEqual(encodedGrants, accountRecord.grantsDigest);
                            if (grantsMatch == false) {
                                throw new AccountOperationException(expectedRecoveryCapability);
                            }
                        } finally {
                            Arrays.fill(encodedGrants, 0, encodedGrants.length, (byte) 0);
                        }

                        // Only after both checks pass is the record re-encoded with the kit's
                        // recovered key, secret and metadata. The bytes are stored into
                        // accountTarget.pattern for the caller to read.
                        accountTarget.pattern = PayloadCodec.encodeBody(AccountRecord.copyWith(accountRecord, null, null, null, null, null, null, null, null, kit.recoveredKey, kit.recoveredSecret, null, kit.recoveredMetadata, null, 27135));
                    } catch (Throwable throwable) {
                        try {
                            // The throwable is rethrown unchanged, and kit goes to
                            // KotlinIntrinsics.A with it in the finally. On success the call below
                            // passes null instead.
                            throw throwable;
                        } finally {
                            KotlinIntrinsics.A(kit, throwable);
                        }
                    }
                    KotlinIntrinsics.A(kit, null);
                    return UnitType.a;
                }
                case 1: {
                    RecoveryDocumentManager manager = (RecoveryDocumentManager) this.first;
                    ReceiptHeader expectedAccount = (ReceiptHeader) this.second;
                    RecoveryDocumentWrite proof = (RecoveryDocumentWrite) this.third;
                    String encrypted = (String) this.fourth;
                    SecureVault vault = (SecureVault) object;
                    vault.getClass();
                    // Locking the vault makes the account check, the proof comparison and the
                    // state update run as one step with respect to other code locking the same
                    // vault.
                    synchronized (vault) {
                        // The receipt header must still match the vault's default store. Otherwise
                        // the write is refused as RECOVERY_DOCUMENT_ACCOUNT_CHANGED.
                        boolean boundAccount = RecoveryDocumentManager.matchesReceipt(expectedAccount, vault.openDefaultStore(null));
                        if (boundAccount == false) {
                            throw new IllegalStateException("RECOVERY_DOCUMENT_ACCOUNT_CHANGED");
                        }

                        RecoveryStateUpdater listeners = manager.state;
                        listeners.getClass();
                        // The write is accepted only if the proof passed in still passes
                        // KotlinIntrinsics.k against the state's current proof. Otherwise
                        // RECOVERY_DOCUMENT_STALE is thrown.
                        boolean current = KotlinIntrinsics.k(listeners.state.proof, proof);

                        if (current == false) {
                            throw new IllegalStateException("RECOVERY_DOCUMENT_STALE");
                        }
                        ReceiptHeader writeToken = proof.writeToken;
                        RecoveryDocumentReceipt receipt = new RecoveryDocumentReceipt(writeToken, encrypted, false, null);
                        // The receipt is sent before it becomes the state. If send throws, state
                        // keeps the previous value.
                        listeners.transport.send(receipt);
                        listeners.state = receipt;
                    }

                    return UnitType.a;
                }
                case 2: {
                    DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.first;
                    RelayCatalog response = (RelayCatalog) this.second;
                    RelayOption membership = (RelayOption) this.third;
                    ResumeOptions transport = (ResumeOptions) this.fourth;
                    // The clicked View is only null-checked. The work runs as a DispatchedTask
                    // under the loading key "meeting-resume-saved".
                    View it = (View) object;
                    it.getClass();

                    activity.runWithLoading("meeting-resume-saved", new DispatchedTask(activity, response, membership, transport, 17));

                    return UnitType.a;
                }
                case 3: {
                    MeetingTranscript transcript = (MeetingTranscript) this.first;
                    MeetingCredentials credentials = (MeetingCredentials) this.second;
                    MeetingKeys firstKeys = (MeetingKeys) this.third;
                    MeetingKeys secondKeys = (MeetingKeys) this.fourth;
                    ClientContext _clientContext = (ClientContext) object;
                    _clientContext.getClass();

                    Identity localValue = transcript.identity;
                    int myRole = transcript.role;
                    byte[] ownHash = credentials.ownKey.toBytes();
                    byte[] peerKey = credentials.record.key.toBytes();
                    LiveConfig config = _clientContext.liveConfig;
                    firstKeys.getClass();
                    secondKeys.getClass();
                    config.getClass();
                    // Role 0 selects firstKeys and any other role selects secondKeys. The sender
                    // member of that invite must equal the live config member before anything is
                    // signed.
                    boolean activeLiveConfig = config.member.equals((myRole == 0 ? firstKeys : secondKeys).invite.sender.member);
                    ProtocolCodecs.check(activeLiveConfig);

                    // The commit fields are signed as built here. Key 8 is added only afterwards,
                    // so the signature never covers itself.
                    LongKeyMap maps = CborFields.commitFields(localValue, myRole, ownHash, peerKey, firstKeys, secondKeys);
                    Map commitSigned = maps.entries;
                    // Key 8 carries the commit signature
                    CborKey representation = new CborKey(8L);
                    // The domain string ends in a NUL character, which is part of the signed
                    // domain.
                    byte[] signature = ProtocolCodecs.sign(config, "org.draranex/meeting-commit/signature/1\0", maps);
                    CborByteString encoded = new CborByteString(signature);

                    Map preparedMaps;
                    // An empty field map yields a single-entry map. Otherwise a copy keeps the
                    // signed map intact and appends key 8 after the existing keys in insertion
                    // order.
                    if (commitSigned.isEmpty()) {
                        preparedMaps = Collections.singletonMap(representation, encoded);
                        preparedMaps.getClass();
                    } else {
                        LinkedHashMap linkedMaps = new LinkedHashMap<>(commitSigned);
                        preparedMaps = linkedMaps;
                        linkedMaps.put(representation, encoded);
                    }
                    return CborFields.encode(new LongKeyMap(preparedMaps));
                }
                case 4: {
                    RegexPattern invitationRef = (RegexPattern) this.fourth;
                    RegexPattern payloadRef = (RegexPattern) this.first;
                    byte[] transferId = (byte[]) this.second;
                    MeetingService accountInfo = (MeetingService) this.third;
                    ClientContext _clientContext = (ClientContext) object;
                    _clientContext.getClass();

                    // The connection uses the invitation header, the client's network, relay and
                    // live config, the sealed params from payloadRef, and transferId.
                    Identity leaseId = ((MeetingJoinInvitation) invitationRef.pattern).header;
                    NetworkClient server = _clientContext.networkClient;
                    RelaySession local = _clientContext.relaySession;
                    LiveConfig transport = _clientContext.liveConfig;
                    CborByteString remote = ((SealedMeetingParams) payloadRef.pattern).params;
                    byte[] storeKey = accountInfo.sessionKey;
                    // The callee gets its own copy of the session key, or null when none is set.
                    return ProtocolCodecs.connect(leaseId, 1, server, local, transport, remote, transferId, storeKey != null ? Arrays.copyOf(storeKey, storeKey.length) : null);
                }
                case 5: {
                    NoteContent content = (NoteContent) this.first;
                    NoteContext verifier = (NoteContext) this.second;
                    LiveConfig recipientConfig = (LiveConfig) this.third;
                    DraraNexSharedNoteClient shared = (DraraNexSharedNoteClient) this.fourth;
                    NoteLease input = (NoteLease) object;
                    input.getClass();

                    // This task wraps shared.current() and is checked both before and after
                    // sealing.
                    ResourceCallTask currentCheck = new ResourceCallTask(0, shared, DraraNexSharedNoteClient.class, "current", "current()Z", 29);
                    String currNoteId = content.contentHash;
                    IdentityRecord author = verifier.author;

                    try {
                        // A client that is not current fails before any key material is read.
                        NoteCrypto.ensureCurrent(currentCheck);

                        // The live member must equal the note author, and the content hash must
                        // pass KotlinIntrinsics.k against the author's person id value. Otherwise
                        // the note is refused with CONTEXT.
                        boolean checkRecipient = recipientConfig.member.equals(author) && KotlinIntrinsics.k(currNoteId, author.personId.value);
                        ConnectionState2 error = ConnectionState2.CONTEXT;
                        if (!checkRecipient) {
                            Clamp.fail(error);
                            throw null;
                        }

                        byte[] bodyPlaintext = content.getBytes();
                        byte[] ephemeralPrivate = recipientConfig.privateKey.toBytes();
                        // Fixed-size container: length prefix, envelope and random padding
                        byte[] noteContainer = new byte[263104];
                        byte[] messageEnvelope = null;
                        byte[] sig = null;
                        byte[] sig4 = null;

                        try {
                            // Field order is fixed: note id, content hash, version, title, kind,
                            // size, checksum and body. Numbers are encoded as decimal strings and
                            // only the body as a byte string.
                            CborValue[] noteFields = new CborValue[8];
                            noteFields[0] = new StringValue2(content.noteId);
                            noteFields[1] = new StringValue2(currNoteId);
                            noteFields[2] = new StringValue2(String.valueOf(content.version));
                            noteFields[3] = new StringValue2(content.title);
                            noteFields[4] = new StringValue2(content.kind);
                            noteFields[5] = new StringValue2(String.valueOf(content.size));
                            noteFields[6] = new StringValue2(content.checksum);
                            noteFields[7] = new CborByteString(bodyPlaintext);

                            // Despite its name, sig holds the CBOR encoding of the note fields and
                            // not a signature.
                            sig = CborCodec.encode(new CborArray(ListExtensions.r1(noteFields)), NoteCrypto.cborOptions);

                            // The context binding, built with ArrayOps.k1 from the context and
                            // lease bytes, feeds both the signed message and the HPKE associated
                            // data, tying both to this context and lease.
                            byte[] contextBinding = ArrayOps.k1(verifier.contextBytes(), input.leaseBytes());
                            // The signed message is built with ArrayOps.k1 from signatureDomain,
                            // the context binding and the encoded note.
                            sig4 = ArrayOps.k1(ArrayOps.k1(NoteCrypto.signatureDomain, contextBinding), sig);

                            Ed25519MessageSigner ownerSignatureSigner = new Ed25519MessageSigner(4);
                            AsymmetricKey signingKey = Clamp.parsePrivateKey(ephemeralPrivate);
                            signingKey.getClass();
                            Ed25519PrivateKey cipherKey = (Ed25519PrivateKey) signingKey;
                            if ((Object) cipherKey instanceof CryptoPurpose) {
                                throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                            }
                            CryptoServicesRegistrar.a();
                            ownerSignatureSigner.reset();
                            ownerSignatureSigner.write(sig4, 0, sig4.length);
                            if (cipherKey == null) {
                                throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
                            }
                            // The Ed25519 signature is computed over sig4 with the recipient
                            // config's private key.
                            byte[] ownerSignature = ownerSignatureSigner.y(cipherKey);

                            CborByteString[] envelopeData = new CborByteString[2];
                            envelopeData[0] = new CborByteString(sig);
                            envelopeData[1] = new CborByteString(ownerSignature);

                            // The envelope is a two-element CBOR array: the encoded note followed
                            // by its signature.
                            messageEnvelope = CborCodec.encode(new CborArray(ListExtensions.r1(envelopeData)), NoteCrypto.cborOptions);
                            // The envelope must be at most 263100 bytes, so 4 length bytes plus
                            // the envelope fit in the 263104-byte container.
                            Clamp.check(messageEnvelope.length <= 263100);

                            // The container is filled with random bytes first. Bytes beyond 4 +
                            // envelope length keep that random fill as padding.
                            NoteCrypto.random.nextBytes(noteContainer);
                            // ByteBuffer writes the length as a big-endian 4-byte int, followed by
                            // the envelope.
                            ByteBuffer.wrap(noteContainer).putInt(messageEnvelope.length).put(messageEnvelope);

                            HpkeSuite noteCipher = new HpkeSuite();
                            AsymmetricKey recipientKey = DerKeyDecoder.b(verifier.recipient.encryptionKey.toBytes());
                            recipientKey.getClass();
                            X25519PublicKey recipientPublicKey = (X25519PublicKey) recipientKey;
                            byte[] associatedData = NoteCrypto.hpkeInfo;
                            // Sealing targets the recipient's X25519 key decoded from its
                            // encryption key bytes, using hpkeInfo.
                            HpkeSenderContext sealContext = noteCipher.d(recipientPublicKey, associatedData);
                            byte[] encapsulation = KotlinIntrinsics.y(sealContext.g);
                            encapsulation.getClass();

                            // The output is built with ArrayOps.k1 from envelopePrefix, the
                            // encapsulation and the sealed container. The sealed part's associated
                            // data is built from hpkeInfo and the context binding.
                            byte[] encoded = ArrayOps.k1(ArrayOps.k1(NoteCrypto.envelopePrefix, encapsulation), sealContext.n(ArrayOps.k1(associatedData, contextBinding), noteContainer));

                            // Currency is checked again after sealing, so a client that stopped
                            // being current during the work returns nothing.
                            NoteCrypto.ensureCurrent(currentCheck);
                            // The container size is fixed, so every sealed note must come out at
                            // exactly 263168 bytes whatever its content length.
                            Clamp.check(encoded.length == 263168);

                            return encoded;
                        } finally {
                            // Wipe key material and plaintext buffers
                            Arrays.fill(bodyPlaintext, 0, bodyPlaintext.length, (byte) 0);
                            Arrays.fill(ephemeralPrivate, 0, ephemeralPrivate.length, (byte) 0);
                            Arrays.fill(noteContainer, 0, 263104, (byte) 0);

                            // These buffers may still be null if a failure happened before they
                            // were assigned, so each is wiped only when set. The returned bytes
                            // are not wiped.
                            if (sig != null) {
                                Arrays.fill(sig, 0, sig.length, (byte) 0);
                            }

                            if (messageEnvelope != null) {
                                Arrays.fill(messageEnvelope, 0, messageEnvelope.length, (byte) 0);
                            }

                            if (sig4 != null) {
                                Arrays.fill(sig4, 0, sig4.length, (byte) 0);
                            }
                        }
                    } catch (Exception exception) {
                        // AccountOperationException passes through unchanged. Every other
                        // Exception, including the ClassCastException and CONTEXT failure above,
                        // is reported as AUTHENTICATION.
                        if (exception instanceof AccountOperationException) {
                            throw exception;
                        }
                        Clamp.fail(ConnectionState2.AUTHENTICATION);
                        throw null;
                    }
                }
                case 6: {
                    RelayOwnerInstallationRequest storedInstallation = (RelayOwnerInstallationRequest) this.first;
                    byte[] response = (byte[]) this.second;
                    RelayAccountRuntimeLease runtime = (RelayAccountRuntimeLease) this.third;
                    Task trustedInstallMessage = (Task) this.fourth;
                    ProfileSource clientContext = (ProfileSource) object;
                    clientContext.getClass();

                    // The install request is rebuilt from the signing profile. If its instance
                    // public key differs from the stored one, the request is refused.
                    RelayOwnerInstallationRequest localCommand = RelayInstallCodec.buildInstallOwner(RelayCredentials.buildAccountDescriptor(clientContext.descriptor), RelayCredentials.buildDeviceEpochCertificate(clientContext.certificate));
                    // Only the instance public key of the rebuilt request is compared with the
                    // stored request's key.
                    boolean sameInstancePublicKey = localCommand.instancePublicKey.equals(storedInstallation.instancePublicKey);
                    if (sameInstancePublicKey == false) {
                        Log.fail("OWNER_REQUEST_CHANGED");
                        return null;
                    }
                    // The owner binding and directory both come from the runtime lease. If either
                    // is null, the branch reports and returns null.
                    RelayOwnerBinding ownerBinding = runtime.getTiming();
                    if (ownerBinding == null) {
                        Log.fail("Required value was null.");
                        return null;
                    }
                    RelayPrincipalCertificate directory = runtime.getCredentials();
                    if (directory == null) {
                        Log.fail("Required value was null.");
                        return null;
                    }
                    IdentityKeyPair config = clientContext.identityKey;
                    config.getClass();
                    // The rebuilt request, not the stored one, is passed on together with the
                    // response, binding, directory, message task and identity key.
                    return (byte[]) RelayInstallCodec.callOrFormat(new ObjectClickHandler(response, localCommand, ownerBinding, directory, trustedInstallMessage, config));
                }
                case 7: {
                    RelayConnection peerClient = (RelayConnection) this.first;
                    String superposedVersion = (String) this.third;
                    byte[] legacyPeerHash = (byte[]) this.second;
                    byte[] peerIdentityHash = (byte[]) this.fourth;
                    RelayConnection session = (RelayConnection) object;
                    session.getClass();

                    // Peer hashes are 67 bytes: tag 2, 16-bit revision, two 32-byte keys
                    CompletableFuture profile;
                    // Peers whose protocol version compares below superposedVersion take the
                    // legacy path. Otherwise peerIdentityHash is used.
                    boolean collision = peerClient.protocolVersion().compareTo(superposedVersion) < 0;
                    if (collision) {
                        byte[] oldPeerHash = legacyPeerHash;
                        if (oldPeerHash == null) {
                            Log.fail("Required value was null.");
                            return null;
                        }
                        // Byte 0 must be 2 and the length exactly 67. The ranges 3 to 35 and 35 to
                        // 67 passed to ArrayOps.b1 below cover the two 32-byte keys.
                        if (oldPeerHash.length != 67 || oldPeerHash[0] != 2) {
                            ErrorReporter.illegalArgument("Failed requirement.");
                            return null;
                        }
                        // The revision is read big-endian from bytes 1 and 2 as unsigned. For
                        // example, 0x01 0x00 gives 256.
                        int peerRevision = ByteBuffer.wrap(oldPeerHash).getShort(1) & 0xffff;
                        // On the legacy path a revision of 0 is refused. The new path below has no
                        // such check.
                        if (1 > peerRevision || peerRevision >= 65536) {
                            ErrorReporter.illegalArgument("Failed requirement.");
                            return null;
                        }
                        byte[] oldPeerKey = ArrayOps.b1(oldPeerHash, 3, 35);
                        byte[] oldPeerAuthKey = ArrayOps.b1(oldPeerHash, 35, 67);
                        // The legacy custody is built with 0 as its second argument and the new
                        // one with 1.
                        RelayCustody oldPeerIdentity = new RelayCustody(peerRevision, 0, oldPeerKey, oldPeerAuthKey);
                        try {
                            CompletableFuture registered = session.sendLegacy(oldPeerIdentity);
                            TransformTask transformTask = new TransformTask(1, session);
                            // The legacy send is followed by a TransformTask on the same session,
                            // chained through thenCompose.
                            profile = registered.thenCompose(new TaggedFunction(transformTask, 4));
                        } catch (Throwable throwable) {
                            try {
                                throw throwable;
                            } finally {
                                KotlinIntrinsics.A(oldPeerIdentity, throwable);
                            }
                        }
                        KotlinIntrinsics.A(oldPeerIdentity, null);
                        profile.getClass();
                    } else {
                        byte[] newPeerHash = peerIdentityHash;
                        // The new hash is not null-checked explicitly; a null array fails on
                        // .length.
                        if (newPeerHash.length != 67 || newPeerHash[0] != 2) {
                            ErrorReporter.illegalArgument("Failed requirement.");
                            return null;
                        }
                        int peerRevision = ByteBuffer.wrap(newPeerHash).getShort(1) & 0xffff;
                        byte[] newPeerKey = ArrayOps.b1(newPeerHash, 3, 35);
                        byte[] newPeerAuthKey = ArrayOps.b1(newPeerHash, 35, 67);
                        RelayCustody newPeerIdentity = new RelayCustody(peerRevision, 1, newPeerKey, newPeerAuthKey);
                        try {
                            profile = session.send(newPeerIdentity);
                        } catch (Throwable throwable) {
                            try {
                                throw throwable;
                            } finally {
                                KotlinIntrinsics.A(newPeerIdentity, throwable);
                            }
                        }
                        KotlinIntrinsics.A(newPeerIdentity, null);
                    }
                    // Either path returns the future of its send, after the custody object has
                    // been passed to KotlinIntrinsics.A.
                    return profile;
                }
                case 8: {
                    PumpSession pumpSession = (PumpSession) this.first;
                    LiveTableHandle liveWatch = (LiveTableHandle) this.second;
                    String expectedState = (String) this.third;
                    AppSession peerClient = (AppSession) this.fourth;
                    // The argument is only null-checked and is not otherwise used.
                    object.getClass();
                    RemoteSessionStream viewLease;
                    boolean active = pumpSession.isValid();
                    if (active) {
                        // A channel is reserved for expectedState only when the pump session is
                        // valid, and the reservation goes into the new stream.
                        SecureCoordinator registerWatch = (SecureCoordinator) liveWatch.legacyData().closeable;
                        ChannelRegistry reservation = registerWatch.reserve(expectedState);
                        viewLease = new RemoteSessionStream(pumpSession, liveWatch, expectedState, peerClient, reservation);
                    } else {
                        Log.fail("Check failed.");
                        viewLease = null;
                    }
                    return viewLease;
                }
                case 9: {
                    Task gate = (Task) this.first;
                    String typeString = (String) this.third;
                    DocumentType superDocType = (DocumentType) this.fourth;
                    byte[] payload = (byte[]) this.second;
                    PrivateVault fetchTask = (PrivateVault) object;
                    fetchTask.getClass();

                    String lease;
                    // The gate's value is unboxed, so a null result throws NullPointerException. A
                    // false result reports and returns null.
                    if ((Boolean) gate.get()) {
                        // The id of the stored object is returned. The type string is passed
                        // through StringExtensions.A0 first.
                        lease = fetchTask.putObject(StringExtensions.A0(typeString).toString(), superDocType, payload).id;
                    } else {
                        Log.fail("Check failed.");
                        lease = null;
                    }
                    return lease;
                }
                case 10: {
                    Disposable transport = (Disposable) this.first;
                    RelayEndpoint clientContext = (RelayEndpoint) this.second;
                    Task expectedFingerprint = (Task) this.third;
                    String peerDiscoveryName = (String) this.fourth;
                    CompletableFuture future = (CompletableFuture) object;
                    future.getClass();

                    RingBufferHandler rbh = transport.readCallback;
                    StreamConnection d = transport.dataAccess;

                    // The read callback must be in state 0 with no recorded failure. Otherwise
                    // PROTOCOL is raised before an engine is created.
                    if (rbh.state != 0 || rbh.failure != null) {
                        Errors.fail(ConnectionErrorCode.PROTOCOL);
                        throw null;
                    }
                    // The SSL context is built from the endpoint using the expectedFingerprint
                    // task, and the engine is bound to peerDiscoveryName.
                    SSLEngine engine = Decoder.createEngine(clientContext.createSslContext(expectedFingerprint), clientContext, peerDiscoveryName);
                    Constants inner = new Constants(engine, transport.executor);

                    // The handshake is started and the first inbound and outbound passes run
                    // before the handler is inserted ahead of "bytes", which then reads the plaintext.
                    inner.startHandshake();
                    inner.readInbound();
                    inner.writeOutbound();

                    // The new handler is inserted under the name "inner-tls" relative to "bytes".
                    d.pipeline.insert("inner-tls", inner, "bytes", 3);
                    // The listener receives the caller's future and is attached only after
                    // insertion, so it observes a handshake already wired into the pipeline.
                    inner.handshake.addListener(new JwtTask(transport, engine, clientContext, peerDiscoveryName, future));
                    // Reading resumes last, once the handler and listener are both in place.
                    d.read();

                    return UnitType.a;
                }
                case 11:
                    // Variants 11 and 12 run in helper methods but still go through the outer
                    // catch.
                    return sendMac(object);
                case 12:
                    return verifyCatching(object);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Arguments are stored out of order: invitationRef in fourth, payloadRef in first, transferId
     * in second and accountInfo in third. Case 4 reads them by these positions.
     */
    public SwitchLambda(RegexPattern invitationRef, RegexPattern payloadRef, byte[] transferId, MeetingService accountInfo) {
        this.variant = 4;
        this.fourth = invitationRef;
        this.first = payloadRef;
        this.second = transferId;
        this.third = accountInfo;
    }

    /**
     * The fields follow verifyCatching's casts: recoveredIdentity in first, storedKey in second,
     * peerNonce in third and modules in fourth.
     */
    public SwitchLambda(LivePacketHandler storedProof, byte[] storedKey, StateStore recoveredIdentity, NegotiationStep peerNonce, List modules) {
        this.variant = 12;
        this.second = storedKey;
        this.first = recoveredIdentity;
        this.third = peerNonce;
        this.fourth = modules;
    }

    /**
     * Case 7 reads legacyPeerHash from second and superposedVersion from third, matching this
     * assignment.
     */
    public SwitchLambda(RelayConnection peerClient, String superposedVersion, byte[] legacyPeerHash, byte[] peerIdentityHash) {
        this.variant = 7;
        this.first = peerClient;
        this.third = superposedVersion;
        this.second = legacyPeerHash;
        this.fourth = peerIdentityHash;
    }

    /**
     * Case 9 reads payload from second, typeString from third and superDocType from fourth.
     */
    public SwitchLambda(Task gate, String typeString, DocumentType superDocType, byte[] payload) {
        this.variant = 9;
        this.first = gate;
        this.third = typeString;
        this.fourth = superDocType;
        this.second = payload;
    }

    /**
     * Computes a MAC for the session's current generation and sends it. The result is the send's
     * future.
     */
    private final Object sendMac(Object object) {
        SecureSession2 session = (SecureSession2) this.first;
        byte[] otherIdentityPublicKey = (byte[]) this.second;
        byte[] oldPeerPrologue = (byte[]) this.third;
        byte[] localPrologue = (byte[]) this.fourth;
        WipeableKeyPair auth = (WipeableKeyPair) object;
        CompletableFuture future;
        try {
            int epoch = session.generation;
            auth.getClass();
            // The MAC covers the generation, the other side's identity key, both prologues and the
            // auth key pair.
            byte[] mac = ProtocolFrames.computeMac(epoch, otherIdentityPublicKey, oldPeerPrologue, localPrologue, auth);
            future = session.sendAll(mac);
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                // auth goes to KotlinIntrinsics.A on both paths, with the throwable only when computing or
                // sending failed.
                KotlinIntrinsics.A(auth, throwable);
            }
        }
        // Reached only when computing and sending succeeded.
        KotlinIntrinsics.A(auth, null);
        return future;
    }

    /**
     * Opens the connection capsule and returns the outcome as a BoxedResult instead of throwing.
     */
    private final Object verifyCatching(Object object) {
        byte[] storedKey = (byte[]) this.second;
        StateStore recoveredIdentity = (StateStore) this.first;
        NegotiationStep peerNonce = (NegotiationStep) this.third;
        List modules = (List) this.fourth;
        byte[] transcript = (byte[]) object;
        // A null transcript fails here, outside the inner try, so it is thrown instead of being
        // boxed.
        transcript.getClass();
        Object result;
        try {
            result = ProtocolCodecs.openConnectionCapsule(storedKey, (CertificateBase) recoveredIdentity.certificate, transcript, peerNonce, modules);
        } catch (Throwable throwable) {
            // Any throwable from opening is captured as a ResultFailureValue, so the caller must
            // inspect the BoxedResult.
            result = new ResultFailureValue(throwable);
        }
        return new BoxedResult(result);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked type, so the compiler accepts the throw.
        // The cast is unchecked at runtime, so the original throwable propagates and the method
        // never returns normally.
        throw (T) thrown;
    }
}
