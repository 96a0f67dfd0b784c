/*
 * Abstract FlagOption whose equality and hash depend only on its key.
 */
package unnamed;

import java.util.Objects;

public abstract class KeyedValue extends FlagOption {

    public final Key4 key;

    public KeyedValue(boolean hasKey, Key4 key) {
        super(hasKey);
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        // The flag passed to the superclass and the concrete subclass are ignored, so any two
        // KeyedValue objects with equal keys are equal, including two with null keys.
        return obj instanceof KeyedValue && Objects.equals(key, ((KeyedValue)obj).key);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which agrees with equals treating two null keys as equal.
        int hash = 0;
        if (this.key != null) {
            hash ^= this.key.hashCode();
        }

        return hash;
    }

}
