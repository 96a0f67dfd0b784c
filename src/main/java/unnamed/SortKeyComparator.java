/*
 * Orders items by whether they match a key: non-matches come before matches, and items within each
 * group compare as equal. Modes 1 and 2 compare strings by the owner that
 * DraraNexTavoloActivity.parseOwnerFromKey parses from each one, checked with Objects2.equal.
 * Every other mode compares Entry items by accountId using equals.
 */
package unnamed;

import java.util.Comparator;

import org.draranex.app.DraraNexTavoloActivity;

public final class SortKeyComparator implements Comparator {
    public final int mode;
    public final String key;

    @Override
    public int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // Each side maps to 1 if it matches and 0 if not. With key "a", an entry with
                // accountId "a" gives 1 and one with "b" gives 0, so compare(a, b) is positive and
                // a sorts after b.
                return ((Comparable) Integer.valueOf(((Entry) obj).accountId.equals(this.key) ? 1 : 0))
                        .compareTo(Integer.valueOf(((Entry) obj2).accountId.equals(this.key) ? 1 : 0));
            case 1:
                String pair1 = (String) obj;
                String owner = DraraNexTavoloActivity.parseOwnerFromKey(pair1);
                String pair2 = (String) obj2;
                String owner2a = DraraNexTavoloActivity.parseOwnerFromKey(pair2);
                String target = key;

                // Strings are mapped to 1 or 0 by owner the same way, so a sort puts other owners'
                // keys first and the key owner's entries last.
                Object first = Integer.valueOf(Objects2.equal(owner, target) ? 1 : 0);
                Object second = Integer.valueOf(Objects2.equal(owner2a, target) ? 1 : 0);
                return ((Comparable<Object>) first).compareTo(second);
            case 2:
                String pair3 = (String) obj;
                String owner3 = DraraNexTavoloActivity.parseOwnerFromKey(pair3);
                String pair4 = (String) obj2;
                String owner4 = DraraNexTavoloActivity.parseOwnerFromKey(pair4);
                String target2 = key;
                return ((Comparable) Integer.valueOf(Objects2.equal(owner3, target2) ? 1 : 0))
                        .compareTo(Integer.valueOf(Objects2.equal(owner4, target2) ? 1 : 0));
            case 3:
                return ((Comparable) Integer.valueOf(((Entry) obj).accountId.equals(this.key) ? 1 : 0))
                        .compareTo(Integer.valueOf(((Entry) obj2).accountId.equals(this.key) ? 1 : 0));
            // Mode 3 and any unlisted mode behave exactly like mode 0.
            default:
                return ((Comparable) Integer.valueOf(((Entry) obj).accountId.equals(this.key) ? 1 : 0))
                        .compareTo(Integer.valueOf(((Entry) obj2).accountId.equals(this.key) ? 1 : 0));
        }
    }

    public SortKeyComparator(int mode, String key) {
        this.mode = mode;
        this.key = key;
    }
}
