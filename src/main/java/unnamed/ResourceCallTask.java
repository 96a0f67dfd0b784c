package unnamed;

/**
 * Each opIndex maps to one fixed call on target. target must be of the type that case casts to,
 * otherwise a ClassCastException is thrown.
 */
public final class ResourceCallTask extends ReflectiveCall implements Task {
    public final int opIndex;

    @Override
    public final Object call() {
        Object unit;

        // Several indices share a call: 0, 1, 4 and 5 call isLive; 8, 9, 10, 14 and 15 call
        // isUsable. Any index above 28, or below 0, falls to the default isAllowed.
        switch (opIndex) {
            case 0: {
                unit = ((NoteClient) target).isLive();
                return unit;
            }

            case 1: {
                unit = ((NoteClient) target).isLive();
                return unit;
            }

            case 2: {
                unit = ((ReceivedNote) target).isValid();
                return unit;
            }

            case 3: {
                ((ReceivedNote) target).close();
                // Calls with no result return Unit.INSTANCE, so every case yields a value.
                unit = Unit.INSTANCE;
                return unit;
            }

            case 4: {
                unit = ((NoteClient) target).isLive();
                return unit;
            }

            case 5: {
                unit = ((NoteClient) target).isLive();
                return unit;
            }

            case 6: {
                ((NotificationController) target).cancelSession();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 7: {
                ((DedupLimiter) target).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 8: {
                unit = ((InboxSession) target).isUsable();
                return unit;
            }

            case 9: {
                unit = ((InboxSession) target).isUsable();
                return unit;
            }

            case 10: {
                unit = ((InboxSession) target).isUsable();
                return unit;
            }

            case 11: {
                ((EncryptedStore) target).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 12: {
                unit = ((RecoveryStore) target).listNames();
                return unit;
            }

            case 13: {
                ((InboxSession) target).requireOpen();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 14: {
                unit = ((InboxSession) target).isUsable();
                return unit;
            }

            case 15: {
                unit = ((InboxSession) target).isUsable();
                return unit;
            }

            case 16: {
                unit = ((RelayAccountRuntimeLease) target).isActive();
                return unit;
            }

            case 17: {
                ((RelayLeaseScope) target).close();
                unit =
                        Unit.INSTANCE;
                return unit;
            }

            case 18: {
                unit = ((RelayAccountRuntimeLease) target).isActive();
                return unit;
            }

            case 19: {
                ObjectClickHandler executorValue = ((ExecutorHolder) target).executor;
                Object result;

                try {
                    // Throwable is caught, so errors as well as exceptions become false. A
                    // non-Boolean result would fail the cast below.
                    result = executorValue.invoke();
                }
                catch (Throwable e) {
                    result = new Failure(e);
                }

                // a failed call counts as false
                unit = (Boolean) (result instanceof Failure ?
                                Boolean.FALSE :
                                result);
                return unit;
            }

            case 20: {
                unit = ((ResourceState) target).isAvailable();
                return unit;
            }

            case 21: {
                ((TransportPair) target).transport.invoke();
                unit =
                        Unit.INSTANCE;
                return unit;
            }

            case 22: {
                ((RecoveryGuard) target).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 23: {
                unit = ((RelayAccountRuntimeLease) target).isActive();
                return unit;
            }

            case 24: {
                unit = ((SharedNoteClient) target).isAllowed();
                return unit;
            }

            case 25: {
                unit = ((SharedNoteClient) target).isAllowed();
                return unit;
            }

            case 26: {
                unit = ((ReceivedNote) target).isValid();
                return unit;
            }

            case 27: {
                ((ReceivedNote) target).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 28: {
                unit = ((SharedNoteClient) target).isAllowed();
                return unit;
            }

            default: {
                unit = ((SharedNoteClient) target).isAllowed();
                return unit;
            }
        }
    }

    /**
     * callMode, target, cls, name and type go to ReflectiveCall; only opIndex is kept here.
     */
    public ResourceCallTask(
            int callMode,
            Object target,
            Class cls,
            String name,
            String type,
            int opIndex
    ) {
        super(
                callMode,
                target,
                cls,
                name,
                type
        );
        this.opIndex = opIndex;
    }
}
