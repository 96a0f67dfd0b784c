/*
 * Pairs a CborText key with a CborValue, with equality and hashing over both; the second
 * constructor wraps a StringValue2's value in a new CborText.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public class CborMapEntry {
    public final CborText key;
    public final CborValue value;

    public CborMapEntry(CborText key, CborValue value) {
        this.key = key;
        this.value = value;
    }

    public CborMapEntry(StringValue2 key, CborValue value) {
        this(new CborText(key.value), value);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CborMapEntry)) {
            return false;
        } else {
            CborMapEntry that = (CborMapEntry) other;
            if (!this.key.equals(that.key)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.value, that.value);
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes the key through its text string rather than CborText.hashCode, then folds in the
        // value's hash with the usual 31 multiplier.
        return this.key.text.hashCode() * 31 + this.value.hashCode();
    }

    @Override
    public String toString() {
        return "CborMapEntry(key=" + this.key + ", value=" + this.value + ")";
    }
}
