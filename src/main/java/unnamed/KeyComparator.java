package unnamed;

import java.util.Comparator;

/**
 * Comparators by key, chosen by mode. Mode 1 orders signed approvals (Envelope) by their sender,
 * so a proposal's approvals always encode in the same order.
 */
public final class KeyComparator implements Comparator {
    public final int mode;

    public KeyComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        if (this.mode != 1) {
            throw new IllegalStateException("KeyComparator mode " + this.mode);
        }
        String first = (String) ((Envelope) a).fields.get("sender");
        String second = (String) ((Envelope) b).fields.get("sender");
        return first == null ? (second == null ? 0 : -1) : second == null ? 1 : first.compareTo(second);
    }
}
