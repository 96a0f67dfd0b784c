package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates a generated sequence (Kotlin's GeneratorSequence): the first item comes from the
 * sequence's source function, each next one from its transform of the previous, until null.
 */
public final class DerivedIterator implements Iterator {
    public final TransformedIterable sequence;
    public Object nextItem;
    /** -2 before the first item, -1 when the next item must be computed, 0 at the end, 1 ready. */
    public int state = -2;

    public DerivedIterator(TransformedIterable sequence) {
        this.sequence = sequence;
    }

    private void calcNext() {
        if (this.state == -2) {
            Object source = this.sequence.source;
            this.nextItem = source instanceof Task ? ((Task) source).invoke() : ((KotlinFunction0) source).a();
        } else {
            this.nextItem = ListUtil.call(this.sequence.transform, this.nextItem);
        }
        this.state = this.nextItem == null ? 0 : 1;
    }

    @Override
    public boolean hasNext() {
        if (this.state < 0) {
            calcNext();
        }
        return this.state == 1;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object item = this.nextItem;
        this.state = -1;
        return item;
    }
}
