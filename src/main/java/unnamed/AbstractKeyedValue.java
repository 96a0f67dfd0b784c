/*
 * Base for options that carry a KeyMaterial. Equality depends only on the key, not on the flag
 * passed to the superclass.
 */
package unnamed;

public abstract class AbstractKeyedValue extends FlagOption {
    public final KeyMaterial key;

    public AbstractKeyedValue(boolean z, KeyMaterial keyMaterial) {
        super(z);
        this.key = keyMaterial;
    }

    @Override
    public boolean equals(Object obj) {
        // Any AbstractKeyedValue with an equal key counts as equal, even an instance of a
        // different subclass.
        if (!(obj instanceof AbstractKeyedValue)) {
            return false;
        }
        AbstractKeyedValue abstractKeyedValue = (AbstractKeyedValue) obj;
        KeyMaterial keyMaterial = this.key;
        KeyMaterial keyMaterial2 = abstractKeyedValue.key;
        // A null key in this instance makes equals throw NullPointerException.
        return keyMaterial.equals(keyMaterial2);
    }
}
