package unnamed;

/**
 * What a media scan request is for: the screen that asked (activity), the table offer it fills
 * (item), the account it started under (id), and the check whether all three still hold
 * (isCurrent, a Task answering a Boolean).
 */
public final class DocumentTarget {
    public final Object isCurrent;
    public final Object activity;
    public final Object item;
    public final long id;

    public DocumentTarget(Task isCurrent, Object activity, Object item, long id) {
        this.isCurrent = isCurrent;
        this.activity = activity;
        this.item = item;
        this.id = id;
    }
}
