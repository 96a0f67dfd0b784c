/*
 * A step tied to one data stream that does one of two jobs, chosen by the constructor. Kind 0
 * opens the stream. It checks that the recovery session is usable and its managed session is
 * active, claims the one-time ready flag, attaches the route's resource and counts the session,
 * then wraps everything in a cached entry stream. Kind 1 runs when a tunnel session ends. It may
 * report the close reason, then always closes the recovery session and releases the stream on the
 * application session.
 */
package unnamed;

public final class OneShotStreamStep implements Transform {
    public final RecoverySession stream;
    public final AppSession connection;
    public final int kind;

    @Override
    public final Object apply(Object object) {
        switch (this.kind) {
            case 0: {
                RecoverySession recoverySession = this.stream;
                AppSession appSession = this.connection;
                boolean usable = recoverySession.isUsable();
                CachedEntryStream entryStream = null;
                if (usable) {
                    ManagedSession managedSession = recoverySession.managed;
                    PendingRoute routePermit = managedSession.descriptor;
                    RoutedChannel manager = managedSession.builder;
                    if (!managedSession.isActive()) {
                        RoutedChannel.fail(CloseReason.REVOKED);
                        throw null;
                    }
                    // The compare-and-set lets only the first caller open the stream; any later
                    // call finds the flag already true and is rejected as one-shot.
                    if (managedSession.ready.compareAndSet(false, true)) {
                        try {
                            managedSession.host.attachResource(routePermit.routeId);
                            manager.sessionCount.incrementAndGet();
                        }
                        catch (Throwable throwable) {
                            // If attaching or counting fails, the route ticket is closed before
                            // the error is rethrown, so a half-opened route is not left
                            // registered.
                            manager.closeTicket(routePermit, true, true);
                            throw throwable;
                        }
                        entryStream = new CachedEntryStream(recoverySession, appSession);
                    } else {
                        ThrowHelpers.throwIllegalState("DATA stream is one-shot");
                    }
                } else {
                    ThrowHelpers.throwIllegalState("Check failed.");
                }
                return entryStream;
            }
            default: {
                AppSession appSession = this.connection;
                RecoverySession recoverySession = this.stream;
                TunnelSession it = (TunnelSession)object;
                // An error is reported only when this stream is still the session's active one,
                // the session is open and a close reason exists; a stale or already closed stream
                // stays silent.
                if (appSession.activeStreamId == recoverySession.generation && appSession.isOpen() && it.closeReason != null) {
                    ManagedSession managedSession = recoverySession.managed;
                    // A relay close is expected for relay-backed routes that were not aborted.
                    if (!Equality.areEqual(it.closeReason, "E2E_READ:RELAY_CLOSED") || managedSession.descriptor.aborted.get() || !managedSession.descriptor.relayBacked) {
                        appSession.reportError("DATA_" + it.closeReason);
                    }
                }
                // Cleanup runs whether or not an error was reported.
                recoverySession.close();
                appSession.releaseStream();
                return Unit.INSTANCE;
            }
        }
    }

    public OneShotStreamStep(AppSession appSession, RecoverySession recoverySession) {
        this.kind = 1;
        this.connection = appSession;
        this.stream = recoverySession;
    }

    public OneShotStreamStep(RecoverySession recoverySession, AppSession appSession) {
        this.kind = 0;
        this.stream = recoverySession;
        this.connection = appSession;
    }
}
