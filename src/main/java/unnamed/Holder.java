package unnamed;

import java.io.Serializable;

/** A mutable reference that lambdas and listeners share: value is read and replaced in place. */
public final class Holder implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
