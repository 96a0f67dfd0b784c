/*
 * Chooses how to iterate over a stored source according to mode. Mode 0 wraps this object in a
 * DerivedIterator, mode 1 builds a sorted snapshot, and any other mode wraps it in a
 * MappedIterator. The source and transform are stored untyped and cast according to the mode.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class TransformedIterable implements ItemSequence
{
    public final int mode;
    public final Object source;
    public final Object transform;

    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            case 0: {
                return new DerivedIterator(this);
            }
            case 1: {
                ItemSource source = (ItemSource)this.source;
                // Mode 1 drains the whole filtered source into a list on every iterator() call and
                // sorts it using the transform as key extractor. The source must therefore be
                // finite, and later changes show up only in new iterators.
                ArrayList list = new ArrayList();
                FilteringIterator iterator = new FilteringIterator(source);
                while (iterator.hasNext()) {
                    Object e2 = iterator.next();
                    list.add(e2);
                }
                ListSorter.sortWith(list, (KeyExtractor)this.transform);
                return list.iterator();
            }
            default: {
                return new MappedIterator(this);
            }
        }
    }

    public TransformedIterable(Object object, Object object2, int n) {
        this.mode = n;
        this.source = object;
        this.transform = object2;
    }

    public TransformedIterable(ItemSequence wrapped, Transform lambda) {
        // Uses mode 2, the mapped view.
        this(wrapped, lambda, 2);
    }
}
