/*
 * Runs one lookup action whose behaviour depends on $type, with state, session and request cast
 * differently for each kind. A nonzero type accepts a relay guest invitation. It checks the app
 * lock and the invitation source, compares the locally known account state with the one the
 * connection showed, validates the challenge token and stores a trust record. Type 0 looks up the
 * account entry for a journal source and publishes the result in the connection's activeKey. Both
 * kinds find the account entry and build a RelayInvitationLocalState from it in the same way.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public final class LookupTask implements ActionHandler {
    public final int $type;
    public final Object state;
    public final PersonaConnection session;
    public final Object request;

    /**
     * type is stored as $type and selects the branch invoke takes, so the other arguments must
     * match the casts made in that branch.
     */
    public LookupTask(Object state, PersonaConnection session, Object request, int type) {
        this.$type = type;
        this.state = state;
        this.session = session;
        this.request = request;
    }

    @Override // unnamed.ActionHandler
    public final Object invoke(Object info, Object invite, Object response) {
        RelayInvitationLocalState relayInvitationLocalState = null;
        int $type = this.$type;
        // Any nonzero $type selects the invitation branch; only 0 selects the lookup branch.
        if ($type != 0) {
            Challenge2 challenge = (Challenge2) this.state;
            PersonaConnection relayPublisher = this.session;
            RelayGuestInvitation relayGuestInvitation = (RelayGuestInvitation) this.request;
            AccountSnapshot sessionInfo = (AccountSnapshot) info;
            TrustStore trustStore = (TrustStore) invite;
            ActionHandler handler = (ActionHandler) response;
            // The challenge is bound to the session info before any check runs, so this happens
            // even when the invitation is later rejected.
            challenge.bind(sessionInfo);
            OutputSink lockGateState = AppLockGate.lockState;
            // A locked app goes straight to the ACCOUNT_LOCKED failure without touching the trust
            // store.
            if (!AppLockGate.isLocked(relayPublisher.app)) {
                // The connection's invite token must equal the invitation's source id; otherwise
                // control falls through to the CONFLICT report.
                if (Objects2.areEqual(relayPublisher.inviteToken, ((RelayGuestInvitation) this.request).source.id)) {
                    // an entry is only taken when exactly one matches
                    AccountEntry accountEntry2 = null;
                    boolean found = false;
                    Iterator<?> iterator = trustStore.listEntries().iterator();
                    while (iterator.hasNext()) {
                        AccountEntry accountEntry = (AccountEntry) iterator.next();
                        if (accountEntry.record.id.equals(((RelayGuestInvitation) this.request).source.id)) {
                            // A second match clears the candidate and ends the loop, so duplicate
                            // entries give no entry at all rather than an arbitrary one.
                            if (found) {
                                accountEntry2 = null;
                                break;
                            }
                            accountEntry2 = accountEntry;
                            found = true;
                        }
                    }
                    if (accountEntry2 != null) {
                        String alias = accountEntry2.record.alias;
                        RelayOwnerBinding relayOwnerBinding = accountEntry2.ownerBinding;
                        // A missing owner binding or certificate puts a null fingerprint into the
                        // local state instead of failing.
                        String fingerprint = relayOwnerBinding != null ? relayOwnerBinding.fingerprint : null;
                        RelayPrincipalCertificate relayPrincipalCertificate = accountEntry2.certificate;
                        relayInvitationLocalState = new RelayInvitationLocalState(alias, fingerprint, relayPrincipalCertificate != null ? relayPrincipalCertificate.fingerprint : null, accountEntry2.allowsRelay, accountEntry2.isLocal);
                    }
                    // The local state, which stays null when no single entry matched, is compared
                    // with the one the connection showed with the invitation. A mismatch is
                    // reported as a conflict.
                    if (Objects2.areEqual(relayInvitationLocalState, relayPublisher.contact)) {
                        String invitationId = ((RelayGuestInvitation) this.request).invitationId;
                        String token = challenge.detail;
                        long timestamp = challenge.expiresAt;
                        // The trust store lock covers validation, the binding check and the record
                        // write, so all three see one consistent store.
                        synchronized (trustStore) {
                            trustStore.ensureOpen();
                            boolean valid = false;
                            if (relayGuestInvitation.invitationId.equals(invitationId)) {
                                // The token must be exactly 64 lowercase hexadecimal characters
                                // and must differ from the recipient's owner id.
                                Pattern compile = Pattern.compile("[0-9a-f]{64}");
                                if (compile.matcher(token).matches() && !token.equals(((RelayGuestInvitation) this.request).recipient.ownerId)) {
                                    valid = true;
                                }
                            }
                            if (valid) {
                                // The clock value is multiplied by 1000 with Math.multiplyExact,
                                // which throws ArithmeticException on overflow instead of
                                // wrapping.
                                relayGuestInvitation.validateAndSetTime(Math.multiplyExact(((Number) trustStore.clock.now()).longValue(), 1000L));
                                BindingEntry bindingEntry = (BindingEntry) trustStore.entries.get(relayGuestInvitation.source.id);
                                // A missing binding entry counts as enabled; only an existing
                                // entry with enabled set to false blocks the write.
                                boolean enabled = true;
                                if (bindingEntry != null && !bindingEntry.enabled) {
                                    enabled = false;
                                }
                                if (enabled) {
                                    byte[] encoded = ((RelayGuestInvitation) this.request).source.getEncoded();
                                    // The owner key is passed as a copy made with Arrays.copyOf,
                                    // so the stored record does not share the request's array.
                                    byte[] ownerKey = ((RelayGuestInvitation) this.request).recipient.ownerKey;
                                    return TrustStore.putRecord$default(trustStore, encoded, Arrays.copyOf(ownerKey, ownerKey.length), relayGuestInvitation.source.id, relayGuestInvitation.source.alias, relayGuestInvitation.recipient.fingerprint, relayGuestInvitation.recipient.ownerId, timestamp, handler, 256);
                                }
                                // A disabled binding and a rejected token both end in
                                // RelayServiceException with ErrorKind2.TRUST.
                                throw new RelayServiceException(ErrorKind2.TRUST);
                            }
                            throw new RelayServiceException(ErrorKind2.TRUST);
                        }
                    }
                }
                ErrorReporter.trustFailure(ErrorKind2.CONFLICT);
            } else {
                StateChecks.fail("ACCOUNT_LOCKED");
            }
            // Reached only after one of the failure reports above returns normally.
            return null;
        }
        RelayCatalog compositeHashCode = (RelayCatalog) this.state;
        PersonaConnection skynetProvider = this.session;
        String source = (String) ((InvitationJournal) this.request).source;
        AccountSnapshot sessionInfo = (AccountSnapshot) info;
        TrustStore trustStore = (TrustStore) invite;
        ActionHandler handler = (ActionHandler) response;
        // In the lookup branch the session info is bound to the catalog's relay before the search.
        compositeHashCode.relay.bind(sessionInfo);
        // an entry is only taken when exactly one matches
        AccountEntry accountEntry4 = null;
        boolean found = false;
        Iterator<?> iterator = trustStore.listEntries().iterator();
        while (iterator.hasNext()) {
            AccountEntry accountEntry3 = (AccountEntry) iterator.next();
            if (accountEntry3.record.id.equals(source)) {
                if (found) {
                    accountEntry4 = null;
                    break;
                }
                accountEntry4 = accountEntry3;
                found = true;
            }
        }
        AtomicReference<SessionResult> atomicReference = skynetProvider.activeKey;
        if (accountEntry4 != null) {
            String alias = accountEntry4.record.alias;
            RelayOwnerBinding relayOwnerBinding2 = accountEntry4.ownerBinding;
            String fingerprint2 = relayOwnerBinding2 != null ? relayOwnerBinding2.fingerprint : null;
            RelayPrincipalCertificate relayPrincipalCertificate2 = accountEntry4.certificate;
            relayInvitationLocalState = new RelayInvitationLocalState(alias, fingerprint2, relayPrincipalCertificate2 != null ? relayPrincipalCertificate2.fingerprint : null, accountEntry4.allowsRelay, accountEntry4.isLocal);
        }
        // The result is published even when no single entry matched, with a null local state, so
        // readers of activeKey still see the source.
        atomicReference.set(new SessionResult(source, relayInvitationLocalState));
        // Returns the matched entry, or null when nothing matched or several entries matched.
        return accountEntry4;
    }
}
