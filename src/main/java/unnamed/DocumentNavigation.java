/*
 * Immutable value of a navigation label and three flags, with equality, hashing and text built
 * from all four fields.
 */
package unnamed;

public final class DocumentNavigation {
    public final String label;

    public final boolean previous;

    public final boolean next;

    public final boolean nextEnabled;

    public DocumentNavigation(String label, boolean previous, boolean next, boolean nextEnabled) {
        this.label = label;
        this.previous = previous;
        this.next = next;
        this.nextEnabled = nextEnabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DocumentNavigation)) {
            return false;
        }
        DocumentNavigation local = (DocumentNavigation) other;
        // The label goes through a null-aware equality helper, so two null labels match; the flags
        // are compared directly.
        return Objects2.areEqual(label, local.label)
                && previous == local.previous
                && next == local.next
                && nextEnabled == local.nextEnabled;
    }

    @Override
    public final int hashCode() {
        // Folds the label, then previous, then next through a helper with multiplier 31, and adds
        // nextEnabled's Boolean hash last; a null label contributes 0.
        return Boolean.hashCode(nextEnabled) + HashUtil.hashBoolean(
                HashUtil.hashBoolean(
                        (label == null ? 0 : label.hashCode()) * 31,
                        31,
                        previous),
                31,
                next);
    }

    @Override
    public final String toString() {
        return "DocumentNavigation(label=" + label
                + ", previous=" + previous
                + ", next=" + next
                + ", nextEnabled=" + nextEnabled
                + ")";
    }
}
