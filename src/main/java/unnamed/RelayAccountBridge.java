/*
 * Guards a relay service behind a version counter, so that work started under one version fails
 * once the key changes, an error occurs or the bridge closes. Every invalidation bumps the
 * counter, and refreshVersion runs a relay action under the relay's lock until lastSyncVersion
 * catches up. runInScope binds a scope to the version it synced to, runs a relay action before and
 * after the callback, and checks the version around both. close bumps the version once more,
 * closes the relay and marks that version as synced, so no later refresh runs.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class RelayAccountBridge implements AutoCloseable {
    public final AtomicLong version = new AtomicLong();
    public volatile boolean closed;
    public volatile long lastSyncVersion;
    public String currentKey;
    public final NoopSupplier context;
    public final SwitchingTask transport;
    public final RelayServiceOwner relay;

    public RelayAccountBridge(NoopSupplier context, SwitchingTask transport) {
        this.context = context;
        this.transport = transport;
        this.relay = new RelayServiceOwner(context, transport);
        // The session factory takes the relay as its argument, so it can only be set after the
        // relay has been constructed.
        this.relay.sessionFactory = new RelayOwnerAction(this.relay, 1);
    }

    @Override
    public void close() {
        // Repeat calls return here without closing the relay again.
        if (closed) {
            return;
        }
        closed = true;
        version.incrementAndGet();
        relay.close();
        // Marks the bumped version as synced; refreshVersion checks closed too, so the relay action
        // never runs after close.
        lastSyncVersion = version.get();
        currentKey = null;
    }

    public void invalidate() {
        version.incrementAndGet();
        refreshVersion();
    }

    public void checkVersion(long expected) {
        RelayPreconditions.checkState(isCurrent(expected), ErrorKind2.CLOSED);
    }

    /**
     * Drops what was captured at the given version: while that version is current it is
     * invalidated, so every scope holding it fails from now on.
     */
    public void discard(long expected) {
        if (isCurrent(expected)) {
            invalidate();
        }
    }

    public boolean isCurrent(long expected) {
        return !closed && version.get() == expected;
    }

    public void refreshVersion() {
        long current = version.get();
        // Example: version 6 with lastSyncVersion 5 runs the relay action and then records 6; once
        // the bridge is closed nothing runs and lastSyncVersion stays as it is.
        if (!closed && lastSyncVersion != current) {
            relay.runLocked(new RelayOwnerAction(relay, 0));
            lastSyncVersion = current;
        }
    }

    public Object runInScope(ParentScope parent, String key, ScopeCallback block) {
        try {
            if (closed) {
                ErrorReporter.report(ErrorKind2.CLOSED);
                return null;
            }
            // An empty key fails this check; a key that differs from the last one invalidates
            // every scope tied to the old key before the new key is stored.
            RelayPreconditions.checkArgument(key.length() > 0);
            if (!CommonUtils.equal(currentKey, key)) {
                invalidate();
                currentKey = key;
            }

            long scopeVersion;
            // Another thread may bump the version between the refresh and the read, so the loop
            // repeats until the version it read is the one just synced; if the bridge closes, the
            // loop ends and checkVersion fails.
            do {
                refreshVersion();
                scopeVersion = version.get();
            } while (!closed && lastSyncVersion != scopeVersion);
            checkVersion(scopeVersion);

            ScopeGuard session = new ScopeGuard(parent);
            Throwable failure = null;
            try {
                ScopeBinding binding = new ScopeBinding(this, scopeVersion, session, key);
                RelayScope scope;
                try {
                    scope = new RelayScope(binding, context);
                } catch (Exception exception) {
                    // If the scope cannot be built, the version is invalidated before the
                    // exception propagates.
                    invalidate();
                    throw exception;
                }
                Throwable scopeFailure = null;
                try {
                    Exception callbackFailure = null;
                    Object result;
                    try {
                        checkVersion(scopeVersion);
                        relay.runLocked(new ScopedRelayAction(relay, scope, key, 10));
                        result = block.invoke(scope);
                    } catch (Exception exception) {
                        callbackFailure = exception;
                        // Any exception invalidates the version except a RelayServiceException
                        // whose kind is neither STORAGE nor CLOSED, which leaves the version
                        // current.
                        if (!(exception instanceof RelayServiceException)
                                || ArrayExtensions.asList(new ErrorKind2[]{ErrorKind2.STORAGE, ErrorKind2.CLOSED})
                                        .contains(((RelayServiceException) exception).relayService)) {
                            invalidate();
                        }
                        throw exception;
                    } finally {
                        // The closing relay action and the version checks run even when the
                        // callback failed; if they fail, the version is invalidated and their
                        // exception is thrown when the callback succeeded, or added as suppressed
                        // to the callback's exception otherwise.
                        try {
                            checkVersion(scopeVersion);
                            relay.runLocked(new ScopedRelayAction(relay, scope, key, 10));
                            checkVersion(scopeVersion);
                        } catch (Exception exception) {
                            invalidate();
                            if (callbackFailure == null) {
                                throw exception;
                            }
                            ThrowableHelpers.addSuppressed(callbackFailure, exception);
                        }
                    }
                    return result;
                } catch (Throwable throwable) {
                    scopeFailure = throwable;
                    throw throwable;
                } finally {
                    // The scope is closed before the session, and each receives the failure that
                    // ended its own block, or null on success.
                    CommonUtils.closeWith(scope, scopeFailure);
                }
            } catch (Throwable throwable) {
                failure = throwable;
                throw throwable;
            } finally {
                CommonUtils.closeWith(session, failure);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public String toString() {
        return "RelayAccountRuntimeBridge(REDACTED)";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
