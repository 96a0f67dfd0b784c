/*
 * A serializable holder for one mutable boolean; its text form is "true" or "false".
 */
package unnamed;

import java.io.Serializable;

public final class BooleanHolder implements Serializable {
    public boolean flag;

    @Override
    public final String toString() {
        return String.valueOf(flag);
    }

}
