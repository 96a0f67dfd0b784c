/*
 * Runnable whose kind, fixed at construction, picks one of two cleanups of the owner's session.
 * Both read the session's current table under stateLock and clear the session when that table is
 * absent or is the target. Kind 0 then resets the controller's TavoloPage state, outside the lock,
 * to a copy with emptied lists; if a different table is current, it changes nothing. Every other
 * kind always ends by calling handleDeliveries.
 */
package unnamed;

public final class StateRunnable implements Runnable {
    public final int kind;
    public final TableController owner;
    public final LiveTableHandle target;

    public StateRunnable(TableController owner, LiveTableHandle target, int i) {
        this.kind = i;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.kind;
        TableController tableController = this.owner;
        LiveTableHandle liveTableHandle = this.target;
        switch (i) {
            case 0:
                boolean resetState = true;
                synchronized (tableController.stateLock) {
                    AppSession session = tableController.session;
                    LiveTableHandle currentTable = session != null ? session.currentTable() : null;
                    // A current table that is the target counts the same as having none.
                    if (currentTable == null || currentTable == liveTableHandle) {
                        currentTable = null;
                    }
                    if (currentTable != null) {
                        resetState = false;
                    } else {
                        AppSession session2 = tableController.session;
                        if (session2 != null) {
                            session2.clear();
                        }
                    }
                }
                // The state is reset only after stateLock is released, and only when the session
                // was cleared or was absent.
                if (resetState) {
                    TavoloPage state = tableController.state;
                    EmptyList defaultServerNames = EmptyList.INSTANCE;
                    TavoloPage resetCopy = TavoloPage.copy(state, null, null, null, null, null, null, defaultServerNames, Empty2.INSTANCE, defaultServerNames, false, null, null, null, null, null, 130079);
                    tableController.setState(resetCopy);
                    return;
                }
                return;
            // Any kind other than 0.
            default:
                try {
                    synchronized (tableController.stateLock) {
                        AppSession session3 = tableController.session;
                        LiveTableHandle currentTable2 = session3 != null ? session3.currentTable() : null;
                        if (currentTable2 != null && currentTable2 == liveTableHandle) {
                            currentTable2 = null;
                        }
                        if (currentTable2 == null) {
                            AppSession session4 = tableController.session;
                            if (session4 != null) {
                                session4.clear();
                            }
                        }
                    }
                    return;
                } finally {
                    tableController.handleDeliveries();
                }
        }
    }
}
