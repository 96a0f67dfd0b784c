/*
 * Verifies and stores a peer connection's proofs, with the branch picked by mode. Mode 0 checks
 * the peer's membership against the evidence's relation value, and mode 1 verifies the peer's
 * remote proof. Any other mode commits the local proof first and passes fresh mode 0 and mode 1
 * tasks to the session tracker's recorder. It then reads secrets from local storage and saves the
 * connection through a SaveConnectionTask run on a short-lived IndexHost. The secret buffers are
 * zeroed afterwards.
 */
package unnamed;

import java.util.Arrays;

public final class IndexProofTask implements Task {
    /**
     * Selects the branch of call(): 0 is the membership check, 1 is remote-proof verification, and
     * every other value takes the full commit-and-save path.
     */
    public final int mode;
    public final SyncSession2 session;
    public final MeetingIntroduction peer;
    public final CommittedEvidence message;

    public IndexProofTask(SyncSession2 session, MeetingIntroduction peer, CommittedEvidence message, int mode) {
        this.mode = mode;
        this.session = session;
        this.peer = peer;
        this.message = message;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0: {
                MeetingIntroduction introduction = peer;
                if (introduction != null) {
                    CommittedEvidence evidence = message;
                    // The getClass() calls on the evidence and its kind act as null checks,
                    // throwing NullPointerException before verifyMembership runs.
                    evidence.getClass();
                    Transcript kind = evidence.evidenceKind;
                    kind.getClass();
                    // The evidence's relation id is passed as the membership key. A null peer
                    // throws instead.
                    session.verifyMembership(introduction, kind.relation.value, evidence);
                    return Unit.INSTANCE;
                }
                NullChecks.throwNull();

                // Even if throwNull returned normally, throw null raises a NullPointerException,
                // so this branch always ends abruptly.
                throw null;
            }
            case 1: {
                // Both peer and message must be non-null before verifyRemoteProof is called.
                peer.getClass();
                message.getClass();
                session.verifyRemoteProof(peer, message);
                return Unit.INSTANCE;
            }
            default: {
                MeetingIntroduction introduction = peer;
                if (introduction == null) {
                    NullChecks.throwNull();

                    throw null;
                }
                CommittedEvidence evidence = message;
                if (evidence == null) {
                    NullChecks.throwNull();

                    throw null;
                }
                // The local proof is committed before the two sub-tasks are built from the same
                // introduction and evidence.
                session.commitLocalProof(introduction, evidence);
                SecureSession3 tracker = session.tracker;
                Store storage = session.localStorage;
                TimingRecorder recorder = tracker.logger;
                // The pin check (mode 0) is handed over before the remote-proof check (mode 1),
                // each under its own TableEvent.
                recorder.measureIfTracked(TableEvent.INDEX_PIN_CHECK, new IndexProofTask(session, introduction, evidence, 0));
                recorder.measureIfTracked(TableEvent.INDEX_REMOTE_PROOF, new IndexProofTask(session, introduction, evidence, 1));
                // The local proof, the remote proof and the rendezvous secret are required, and a
                // null for any of them throws.
                byte[] localProof = storage.readSecret("local-proof");
                if (localProof == null) {
                    NullChecks.throwNull();

                    throw null;
                }
                byte[] remoteProof = storage.readSecret("remote-proof");
                if (remoteProof == null) {
                    NullChecks.throwNull();

                    throw null;
                }
                byte[] rendezvous = storage.readSecret("rendezvous");
                if (rendezvous == null) {
                    NullChecks.throwNull();

                    throw null;
                }
                // Notify is the only optional secret: it may be null, is passed unchanged into
                // SaveConnectionTask, and is null-checked before wiping.
                byte[] notify = storage.readSecret("notify");
                try {
                    // The host is built inside the outer try, so the finally block still wipes the
                    // buffers if constructing IndexHost throws.
                    IndexHost vault = new IndexHost(session.vault.getContext(), session.vault, recorder);
                    try {
                        String key = session.key;
                        int sessionMode = session.mode;
                        MeetingInvitation2 config = session.config;
                        MeetingIntroduction localPairing = session.localPairing;
                        config.getClass();
                        vault.execute(TableEvent.INDEX_SAVE, new SaveConnectionTask(vault, key, evidence, rendezvous, localPairing, notify, introduction, sessionMode, config, localProof, remoteProof));
                    } catch (Throwable error) {
                        try {
                            throw error;
                        } catch (Throwable rethrown) {
                            Objects2.closeFinally(vault, error);

                            throw rethrown;
                        }
                    }
                    Objects2.closeFinally(vault, (Throwable) null);
                } finally {
                    // Wipe the secret material whether or not saving succeeded
                    Arrays.fill(localProof, 0, localProof.length, (byte) 0);
                    Arrays.fill(remoteProof, 0, remoteProof.length, (byte) 0);
                    Arrays.fill(rendezvous, 0, rendezvous.length, (byte) 0);
                    if (notify != null) {
                        Arrays.fill(notify, 0, notify.length, (byte) 0);
                    }

                }

                return Unit.INSTANCE;
            }
        }
    }
}
