package unnamed;

public final class ConditionalAction implements Task {
    public final int mode;
    public final TableController owner;
    public final LiveTableHandle target;

    public ConditionalAction(TableController tableController, LiveTableHandle liveTableHandle, int i) {
        this.mode = i;
        this.owner = tableController;
        this.target = liveTableHandle;
    }

    @Override
    public final Object call() {
        // Mode 0 checks whether the target is still the live table; any other mode reads the live
        // table again.
        switch (this.mode) {
            case 0: {
                TableController tableController = this.owner;
                LiveTableHandle liveTableHandle = this.target;
                boolean z;
                // True only if the controller is active and both its connection and the session's
                // current handle are the target; a null session gives false.
                if (tableController.active && tableController.connection == liveTableHandle) {
                    AppSession appSession = tableController.session;
                    if ((appSession != null ? appSession.currentHandle() : null) == liveTableHandle) {
                        z = true;
                    } else {
                        z = false;
                    }
                } else {
                    z = false;
                }
                return z;
            }
            default: {
                TableController tableController = this.owner;
                LiveTableHandle liveTableHandle = this.target;
                // The table is read again, so the screen shows its changed notes.
                tableController.refresh();
                return Unit.INSTANCE;
            }
        }
    }
}
