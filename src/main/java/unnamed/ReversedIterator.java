package unnamed;

/** The iterator of a reversed list view: it walks the backing list's iterator backwards. */
public final class ReversedIterator extends ReverseListIterator {
    public ReversedIterator(CompositeListView list, int index) {
        super(list, index);
    }
}
