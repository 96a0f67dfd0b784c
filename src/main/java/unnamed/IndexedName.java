/*
 * Name element made of a base element and an integer index, shown as base/index. Its ordering,
 * equality and hashing all take both parts into account.
 */
package unnamed;

public final class IndexedName implements NameElement {
    public final NameElement base;
    public final int index;

    public IndexedName(NameElement base, int index) {
        this.base = base;
        this.index = index;
    }

    @Override
    public final String describe() {
        return new StringBuilder(this.base.describe()).append('/').append(this.index).toString();
    }

    @Override
    public final String asString() {
        return this.base.asString() + "/" + this.index;
    }

    @Override
    public final int compareTo(Object other) {
        NameElement element = (NameElement) other;
        Comparable comparable = this.base;
        // Against another IndexedName the bases decide first and the index breaks ties, so a/2
        // against a/5 gives -3. Against any other element, only the base is compared.
        if (element instanceof IndexedName) {
            int baseCmp = comparable.compareTo(((IndexedName) element).base);
            if (baseCmp != 0) {
                return baseCmp;
            }
            return this.index - ((IndexedName) element).index;
        }
        return comparable.compareTo(element);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof IndexedName && this.index == ((IndexedName) other).index && this.base.equals(((IndexedName) other).base);
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals checks, so equal names hash alike.
        return 31 * this.index + this.base.hashCode();
    }

    @Override
    public final String toString() {
        return this.describe();
    }
}
