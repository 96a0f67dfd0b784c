/*
 * An exception that passes its details and the constant 1 to HintedException, and also holds a
 * growable item list that it iterates over.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ItemContainer
extends HintedException
implements Iterable {

    public final ArrayList items = new ArrayList(4);

    public ItemContainer(ErrorDetails details) {
        super(details, 1);
    }

    @Override
    public final Iterator iterator() {
        return this.items.iterator();
    }
}
