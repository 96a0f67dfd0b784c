package unnamed;

/**
 * True while the table controller is still on the generation, revision and session a piece of
 * work was started under; buffers made for that work stay usable only while it holds.
 */
public final class SessionGuard implements Task {
    public final TableController controller;
    public final long generation;
    public final long revision;
    public final AppSession session;

    public SessionGuard(TableController controller, long generation, long revision, AppSession session) {
        this.controller = controller;
        this.generation = generation;
        this.revision = revision;
        this.session = session;
    }

    @Override
    public Object get() {
        return Boolean.valueOf(TableController.isCurrent(this.controller, this.generation, this.revision, this.session));
    }
}
