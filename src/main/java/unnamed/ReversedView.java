package unnamed;

/** A list view under the name some callers use; kind 1 reads an ArrayList from last to first. */
public final class ReversedView extends CompositeListView {
    public ReversedView(int kind, Object source) {
        super(kind, source);
    }
}
