/*
 * One function object whose kind, fixed at construction, selects among seventeen behaviors over
 * two untyped operands that each branch casts. Some kinds perform side effects and return
 * UnitType.a: guarded actions, timeout failure, slot completion, socket timeouts and recording a
 * timestamp. The other kinds return a Boolean built from open, running or freshness flags and
 * nested KotlinFunction0 checks. ensureOpen calls a() and turns a false result into a
 * RelayServiceException with CLOSED. Any Throwable from a branch leaves a() unwrapped.
 */
package unnamed;

import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.net.ssl.SSLSocket;

public final class SwitchTask3 implements KotlinFunction0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public SwitchTask3(Object first, Object second, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }

    /**
     * Runs the check: the kinds that answer an open-and-ready test fail with CLOSED when it is false; the kinds that
     * check by running (kind 0, the membership context's guard) fail by throwing.
     */
    public final void ensureOpen() {
        // Only an explicit FALSE fails, so kinds that return UnitType.a or null pass through.
        if (Boolean.FALSE.equals(a())) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
    }

    @Override
    public final Object a() {
        try {
            int i = this.kind;
            boolean z = false;
            Object obj = null;
            // Kinds 0 and 1 check their context or monitor first, so the task or cleanup runs only
            // if ensureOpen returns normally.
            if (i == 0) {
                RelayMembershipContext relayMembershipContext = (RelayMembershipContext) this.first;
                Task task = (Task) this.second;
                relayMembershipContext.ensureOpen();
                task.a();
                return UnitType.a;
            } else if (i == 1) {
                Monitor monitor = (Monitor) this.first;
                Cleanup cleanup = (Cleanup) this.second;
                monitor.ensureOpen();
                cleanup.run();
                return UnitType.a;
            } else if (i == 2) {
                ((RelayClient) this.first).failHandle((PendingRequest3) this.second, ConnectionErrorCode.TIMEOUT);
                return UnitType.a;
            } else if (i == 3) {
                FutureSlot futureSlot = (FutureSlot) this.first;
                ChannelHandle channel = (ChannelHandle) this.second;
                // Kind 3 marks the slot completed and closes the channel only when the slot has
                // recorded zero attempts.
                futureSlot.completed = true;
                if (futureSlot.attempts == 0) {
                    channel.close();
                }
                return UnitType.a;
            } else if (i == 4) {
                // The auth check is not evaluated once the session is closed.
                return Boolean.valueOf(!((RelaySession2) this.first).closed && ((Boolean) ((ControlAuth) this.second).a()).booleanValue());
            } else {
                if (i == 5) {
                    // Kind 5 parses the claim result and requires field 1 to read CLAIMED. It also
                    // requires fields 2 and 3, each decoded with decodeBlock(32, 32, 1, ...) and
                    // joined to text, to equal the certificate's subject and issuer.
                    LinkedHashMap fields = RelayInstallCodec.parseInstallOwner((byte[]) this.first, "EXAMPLEAPP-RELAY-OWNER-CLAIM/1/RESULT", new IntInterval(0, 3, 1));
                    RelayPrincipalCertificate relayPrincipalCertificate = (RelayPrincipalCertificate) this.second;
                    boolean z2 = true;
                    if (!RelayFields.text(fields, 1).equals("CLAIMED") || !ByteArrays.joinToString(RelayInstallPairing2.decodeBlock(32, 32, 1, fields, 2), new MultiFunction(24)).equals(relayPrincipalCertificate.subject) || !ByteArrays.joinToString(RelayInstallPairing2.decodeBlock(32, 32, 1, fields, 3), new MultiFunction(24)).equals(relayPrincipalCertificate.issuer)) {
                        z2 = false;
                    }
                    ErrorKind2 errorKind2 = ErrorKind2.TRUST;
                    // A mismatch goes to throwRelayError with TRUST; obj then stays null instead
                    // of becoming UnitType.a.
                    if (!z2) {
                        ErrorReporter.throwRelayError(errorKind2);
                    } else {
                        obj = UnitType.a;
                    }
                    return obj;
                } else if (i == 6) {
                    RelayServiceOwner relayServiceOwner = (RelayServiceOwner) this.first;
                    RelayLease sessionEntry = (RelayLease) this.second;
                    // Kind 6 reads the closed flag, the lease's active flag and its freshness
                    // against the owner's clock under one lock, so all three are seen together.
                    synchronized (relayServiceOwner.lock) {
                        z = (relayServiceOwner.closed || !sessionEntry.active || !RelayServiceOwner.isFresh(sessionEntry, ((Number) relayServiceOwner.clock.a()).longValue())) ? false : true;
                    }
                    return Boolean.valueOf(z);
                } else if (i == 7) {
                    Releasable releasable = (Releasable) this.first;
                    RelayAccountRuntimeLease relayAccountRuntimeLease = (RelayAccountRuntimeLease) this.second;
                    // Kind 7 releases first, then reports CLOSED through throwRelayError if the
                    // lease is no longer active.
                    releasable.release();
                    ErrorKind2 errorKind22 = ErrorKind2.CLOSED;
                    if (!relayAccountRuntimeLease.isActive()) {
                        ErrorReporter.throwRelayError(errorKind22);
                    } else {
                        obj = UnitType.a;
                    }
                    return obj;
                } else if (i == 8) {
                    ((SSLSocket) this.first).setSoTimeout(((Invitation) this.second).remainingMillis());
                    return UnitType.a;
                } else if (i == 9) {
                    return Boolean.valueOf(((TunnelSession) this.first).running.get() && ((Boolean) ((KotlinFunction0) this.second).a()).booleanValue());
                } else if (i == 10) {
                    return Boolean.valueOf(((Boolean) ((PollingSubscription) this.first).active.a()).booleanValue() && ((Boolean) ((StreamChunk) this.second).allowed.a()).booleanValue());
                } else if (i == 11) {
                    ((Transform) this.first).apply((RelayOption) this.second);
                    return UnitType.a;
                } else if (i == 12) {
                    return Boolean.valueOf(((Boolean) ((Condition) this.first).a()).booleanValue() && ((Handle) this.second).isOpen());
                } else {
                    if (i == 13) {
                        InvitationJournal invitationJournal = (InvitationJournal) this.first;
                        // The checks run left to right and stop at the first false, so the ready
                        // check and the task run only while the journal is open.
                        return Boolean.valueOf(invitationJournal.open && ((Boolean) ((SwitchSupplier) invitationJournal.readyCheck).a()).booleanValue() && ((Boolean) ((KotlinFunction0) this.second).a()).booleanValue());
                    }
                    if (i == 14) {
                        // True only before the session has started and while the segment owner
                        // passes its check.
                        return Boolean.valueOf(!((SyncSession) this.first).started.get() && ((SegmentRecord) this.second).owner.check());
                    } else if (i == 15) {
                        LaneManager assetCache = (LaneManager) this.first;
                        SyncSession syncSession = (SyncSession) this.second;
                        // Kind 15 appends the current elapsed-realtime value to a queue per
                        // display name in requestTimes, creating the queue on first use. The
                        // cache's monitor keeps the get-then-put atomic.
                        synchronized (assetCache) {
                            HashMap requestTimes = assetCache.requestTimes;
                            String key = syncSession.displayName;
                            Object pools = requestTimes.get(key);
                            if (pools == null) {
                                pools = new CommandQueue();
                                requestTimes.put(key, pools);
                            }
                            ((CommandQueue) pools).addLast(ElapsedRealtimeRef.ELAPSED_REALTIME.call());
                        }
                        return UnitType.a;
                    } else {
                        // Any other kind: true when a WifiLock is present and the task reports
                        // true; a null lock skips the task.
                        return Boolean.valueOf(((WifiManager.WifiLock) this.first) != null && ((Boolean) ((RelayStateTask) this.second).a()).booleanValue());
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrowing unwrapped lets callers see the original type, including whatever
            // throwRelayError raised.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable is thrown as is while the method declares only
        // an inferred unchecked type.
        throw (T) thrown;
    }
}
