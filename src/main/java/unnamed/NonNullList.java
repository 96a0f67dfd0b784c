/*
 * An ArrayList that starts with capacity 8, carries an owner observer, and screens out nulls in
 * its overridden add, addAll and set methods. Single elements are checked by Utils.requireNonNull.
 * Whole collections are scanned by checkNoNulls before the superclass call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public final class NonNullList extends ArrayList {
    public static final ActionRunner NULL_CHECKER;
    public final ValueObserver owner;

    static {
        NULL_CHECKER = new ActionRunner(new ChannelRegistry(27));
    }

    public NonNullList(ValueObserver owner) {
        super(8);
        this.owner = owner;
    }

    public static void checkNoNulls(Collection c) {
        // Random-access lists are scanned by index without an iterator. Other collections use the
        // for-each loop.
        if (c instanceof RandomAccess) {
            List list = c instanceof List ? (List) c : null;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (list.get(i) == null) {
                        // The first null found is reported, and the scan stops there.
                        ErrorReporter.fail("c contains null values");
                        return;
                    }
                }
                return;
            }
        }
        for (Object element : c) {
            if (element == null) {
                ErrorReporter.fail("c contains null values");
                return;
            }
        }
    }

    @Override
    public final boolean add(Object element) {
        Utils.requireNonNull(element, "element");
        return super.add(element);
    }

    @Override
    public final boolean addAll(Collection c) {
        // The incoming collection is scanned before any element is added.
        checkNoNulls(c);
        return super.addAll(c);
    }

    @Override
    public final Object set(int index, Object element) {
        Utils.requireNonNull(element, "element");
        return super.set(index, element);
    }

    @Override
    public final boolean addAll(int index, Collection c) {
        checkNoNulls(c);
        return super.addAll(index, c);
    }

    @Override
    public final void add(int index, Object element) {
        Utils.requireNonNull(element, "element");
        super.add(index, element);
    }
}
