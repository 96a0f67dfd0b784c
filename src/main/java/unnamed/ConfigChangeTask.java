/*
 * Runnable for a persona connection, picked by kind. Kind 0 re-checks the relay setup after a
 * configuration change, kinds 1 and 2 refresh the UI, and any other kind publishes the current
 * session. The publish path queues a kind-1 refresh on the connection's executor when it ends.
 */
package unnamed;

public final class ConfigChangeTask implements Runnable {
    public final int kind;
    public final PersonaConnection connection;

    public ConfigChangeTask(PersonaConnection f, int i) {
        this.kind = i;
        this.connection = f;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PersonaConnection f = this.connection;
                // Does nothing unless some session, connection attempt, invitation or relay is
                // live or pending.
                if (f.session != null || f.connecting.get() || f.currentSession != null || f.pendingInvitation != null || f.pendingRelay != null) {
                    try {
                        // The token and the tunnel are read before reload so that the old and new
                        // configuration can be compared.
                        String pairingId = f.inviteToken;
                        RelayLeaseScope previousTunnel = f.connection;
                        f.reload();
                        boolean relationChanged;
                        if (pairingId != null) {
                            Challenge2 registry = f.pendingInviteKey;
                            // A token without a key throws here, and the catch below turns that
                            // into the generic reset.
                            if (registry == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            AccountEntry pairing = f.fetchContact(pairingId, registry);
                            RelayInvitationLocalState nextRelay = null;
                            // A contact missing after reload leaves nextRelay null for the
                            // comparison below.
                            if (pairing != null) {
                                String invitationId = pairing.record.alias;
                                RelayOwnerBinding relay = pairing.ownerBinding;
                                String relayAddress = relay != null ? relay.fingerprint : null;
                                String tunnelAddress = null;
                                RelayPrincipalCertificate tunnel = pairing.certificate;
                                if (tunnel != null) {
                                    tunnelAddress = tunnel.fingerprint;
                                }
                                // Built from the contact's alias, the two fingerprints (null when
                                // absent) and both flags, then compared with the stored contact.
                                nextRelay = new RelayInvitationLocalState(invitationId, relayAddress, tunnelAddress, pairing.allowsRelay, pairing.isLocal);
                            }
                            relationChanged = !Objects2.areEqual(nextRelay, f.contact);
                        } else {
                            relationChanged = false;
                        }
                        // Lost means a tunnel existed before reload and none exists after; gaining
                        // a tunnel is not a loss.
                        boolean tunnelLost = previousTunnel != null && f.connection == null;
                        // The meeting stops only when the relation changed, while routes are
                        // refreshed in every case. A lost tunnel alone shows the notice without
                        // stopping the meeting here.
                        if (relationChanged) {
                            f.stopMeeting();
                        }
                        f.refreshRoutes();
                        if (relationChanged || tunnelLost) {
                            // Page built from the current state, carrying the relay-change notice.
                            f.setPage(MeetingPage.copy$default(
                                    f.state,
                                    null,
                                    false,
                                    null,
                                    null,
                                    null,
                                    "La configurazione del relay è cambiata. Questo incontro è stato fermato; puoi scegliere un collegamento disponibile.",
                                    false,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    false,
                                    null,
                                    false,
                                    false,
                                    0L,
                                    null,
                                    null,
                                    null,
                                    4194271));
                        }
                        f.refreshUi();
                    } catch (Exception e) {
                        f.stopMeeting();
                        f.clearConnections();
                        f.setPage(MeetingPage.copy$default(
                                f.state,
                                null,
                                false,
                                null,
                                null,
                                null,
                                "La configurazione è cambiata. Riapri Le persone per verificare i collegamenti.",
                                false,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                false,
                                null,
                                false,
                                false,
                                0L,
                                null,
                                null,
                                null,
                                4194271));
                    }
                }
                return;
            case 1:
                this.connection.refreshUi();
                return;
            case 2:
                this.connection.refreshUi();
                return;
            default:
                PersonaConnection f2 = this.connection;
                SyncSession2 sync = f2.currentSession;
                // compareAndSet lets only one publish run at a time; a second task that finds the
                // flag set returns without publishing.
                if (f2.canPublish() && sync != null && f2.publishing.compareAndSet(false, true)) {
                    try {
                        try {
                            // Prepare, snapshot and the enqueue sample happen here. The send
                            // itself is handed to a kind-3 dispatch task, and any exception goes
                            // to a kind-4 task with the error instead.
                            sync.prepare();
                            EventToken cipher = f2.eventLog.captureSnapshot();
                            TimingRecorder.recordSample(f2.eventLog, TableEvent.PUBLICATION_ENQUEUED, null, null, null, null, null, null, null, 254);
                            f2.executor.execute(new DispatchTask2(f2, cipher, sync, 3));
                        } catch (Exception e2) {
                            f2.executor.execute(new DispatchTask2(f2, sync, e2, 4));
                        }
                    } finally {
                        // The flag is released and a UI refresh is queued whether publishing was
                        // handed off or failed.
                        f2.publishing.set(false);
                        f2.executor.execute(new ConfigChangeTask(f2, 1));
                    }
                }
                return;
        }
    }
}
