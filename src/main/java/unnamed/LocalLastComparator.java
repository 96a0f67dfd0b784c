package unnamed;

import java.util.Comparator;

/**
 * Orders TavoloPerson values so the local person comes after the others, as SortKeyComparator
 * puts the current user's entries last; others keep their order.
 */
public final class LocalLastComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        return Boolean.compare(((TavoloPerson) obj).local, ((TavoloPerson) obj2).local);
    }
}
