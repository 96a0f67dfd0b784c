package unnamed;

/**
 * A table action as the table screen refers to it: the action's id.
 */
public final class ActionRef {
    public final String id;

    public ActionRef(String id) {
        this.id = id;
    }

    @Override
    public final String toString() {
        return "ActionRef(" + id + ")";
    }
}
