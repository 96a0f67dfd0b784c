package unnamed;

/** Ties a screen's host view, its model and its event sink together for one scope. */
public final class ScreenBinding {
    public final ScreenHost host;
    public final ScreenModel model;
    public final ScreenScope scope;
    /** Run when the binding is refreshed. */
    public final Task refresh;
    public final ScreenEvents events;

    public ScreenBinding(ScreenHost host, ScreenModel model, ScreenScope scope, Task refresh, ScreenEvents events) {
        this.host = host;
        this.model = model;
        this.scope = scope;
        this.refresh = refresh;
        this.events = events;
    }
}
