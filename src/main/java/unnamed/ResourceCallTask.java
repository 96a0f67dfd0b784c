/*
 * Runs one fixed operation on the receiver inherited from ReflectiveCall, chosen by opIndex. Each
 * case casts receiver to the type its operation needs. It then returns the call's result or, for
 * calls made only for their effect, returns Unit.INSTANCE. Several indices lead to the same call,
 * and the default branch handles every index not listed, including negative ones. The constructor
 * forwards the first five arguments to ReflectiveCall and only records opIndex itself.
 */
package unnamed;

public final class ResourceCallTask extends ReflectiveCall implements Task, Flag {
    /**
     * Must match the receiver's runtime type for its case; a mismatch makes the cast in call throw
     * ClassCastException.
     */
    public final int opIndex;

    @Override
    public final Object call() {
        Object unit;

        switch (opIndex) {
            // Indices 0, 1, 4 and 5 all return current() of a NoteClient.
            case 0: {
                unit = ((NoteClient) receiver).current();
                return unit;
            }

            case 1: {
                unit = ((NoteClient) receiver).current();
                return unit;
            }

            case 2: {
                // Indices 2 and 26 return isValid() of a ReceivedNote, and indices 3 and 27 close
                // it.
                unit = ((ReceivedNote) receiver).isValid();
                return unit;
            }

            case 3: {
                ((ReceivedNote) receiver).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 4: {
                unit = ((NoteClient) receiver).current();
                return unit;
            }

            case 5: {
                unit = ((NoteClient) receiver).current();
                return unit;
            }

            // Each close or cancel case returns Unit.INSTANCE only after that call returns; an
            // exception from the call leaves call() with that exception.
            case 6: {
                ((NotificationController) receiver).cancelSession();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 7: {
                ((DedupLimiter) receiver).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            // Indices 8, 9, 10, 14 and 15 return isCurrent() of an InboxSession.
            case 8: {
                unit = ((InboxSession) receiver).isCurrent();
                return unit;
            }

            case 9: {
                unit = ((InboxSession) receiver).isCurrent();
                return unit;
            }

            case 10: {
                unit = ((InboxSession) receiver).isCurrent();
                return unit;
            }

            case 11: {
                ((EncryptedStore) receiver).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 12: {
                unit = ((RecoveryStore) receiver).listNames();
                return unit;
            }

            case 13: {
                ((InboxSession) receiver).usable();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 14: {
                unit = ((InboxSession) receiver).isCurrent();
                return unit;
            }

            case 15: {
                unit = ((InboxSession) receiver).isCurrent();
                return unit;
            }

            case 16: {
                // Indices 16, 18 and 23 return isActive() of a RelayAccountRuntimeLease.
                unit = ((RelayAccountRuntimeLease) receiver).isActive();
                return unit;
            }

            case 17: {
                ((RelayLeaseScope) receiver).close();
                unit =
                        Unit.INSTANCE;
                return unit;
            }

            case 18: {
                unit = ((RelayAccountRuntimeLease) receiver).isActive();
                return unit;
            }

            case 19: {
                // The executor field is cast to ObjectClickHandler and invoked once; any
                // Throwable, errors included, becomes a Failure.
                ObjectClickHandler executorValue = (ObjectClickHandler) ((ExecutorHolder) receiver).executor;
                Object result;

                try {
                    result = executorValue.invoke();
                }
                catch (Throwable e) {
                    result = new Failure(e);
                }

                // a failed call counts as false
                unit = (Boolean) (result instanceof Failure ?
                                Boolean.FALSE :
                                result);
                // A Failure yields false, whether it was caught or returned by invoke; any other
                // result must be a Boolean, or the cast throws ClassCastException.
                return unit;
            }

            case 20: {
                unit = ((DraraNexRelayClient) receiver).authorized();
                return unit;
            }

            case 21: {
                ((TransportPair) receiver).transport.invoke();
                // The transport's invoke result is discarded, and Unit is returned.
                unit =
                        Unit.INSTANCE;
                return unit;
            }

            case 22: {
                ((RecoveryGuard) receiver).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 23: {
                unit = ((RelayAccountRuntimeLease) receiver).isActive();
                return unit;
            }

            case 24: {
                // Indices 24, 25 and 28 and the default branch all return isAllowed() of a
                // DraraNexSharedNoteClient.
                unit = ((DraraNexSharedNoteClient) receiver).isAllowed();
                return unit;
            }

            case 25: {
                unit = ((DraraNexSharedNoteClient) receiver).isAllowed();
                return unit;
            }

            case 26: {
                unit = ((ReceivedNote) receiver).isValid();
                return unit;
            }

            case 27: {
                ((ReceivedNote) receiver).close();
                unit = Unit.INSTANCE;
                return unit;
            }

            case 28: {
                unit = ((DraraNexSharedNoteClient) receiver).isAllowed();
                return unit;
            }

            default: {
                unit = ((DraraNexSharedNoteClient) receiver).isAllowed();
                return unit;
            }
        }
    }

    public ResourceCallTask(
            int callMode,
            Object target,
            Class cls,
            String name,
            String type,
            int opIndex
    ) {
        // The first five arguments go to ReflectiveCall as they are; opIndex is stored after super
        // returns.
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
