package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Operations on sequences: the first n items, and all items as a list.
 */
public final class SequenceOps {
    private SequenceOps() {
    }

    public static ItemSequence take(ItemSequence source, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        return new ItemSequence() {
            @Override
            public Iterator iterator() {
                Iterator items = source.iterator();
                return new Iterator() {
                    int left = n;

                    @Override
                    public boolean hasNext() {
                        return this.left > 0 && items.hasNext();
                    }

                    @Override
                    public Object next() {
                        if (this.left <= 0) {
                            throw new java.util.NoSuchElementException();
                        }
                        this.left--;
                        return items.next();
                    }
                };
            }
        };
    }

    public static List toList(ItemSequence source) {
        ArrayList list = new ArrayList();
        for (Iterator items = source.iterator(); items.hasNext(); ) {
            list.add(items.next());
        }
        return list;
    }
}
