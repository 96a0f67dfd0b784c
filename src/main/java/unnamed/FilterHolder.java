package unnamed;

/**
 * Holds an applied relay filter until the screen lets it go. release runs the undo action once
 * (later calls do nothing) and drops the request.
 */
public final class FilterHolder {
    public FilterRequest request;
    private Runnable onRelease;
    public boolean released;

    public FilterHolder(FilterRequest request, Runnable onRelease) {
        this.request = request;
        this.onRelease = onRelease;
    }

    public final void release() {
        Runnable undo;
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            undo = onRelease;
            onRelease = null;
            request = null;
        }
        if (undo != null) {
            undo.run();
        }
    }
}
