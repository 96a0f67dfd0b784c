/*
 * Serializable box for one int that callers change in place; toString prints it.
 */
package unnamed;

import java.io.Serializable;

public final class MutableInt
implements Serializable {
    public int value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
