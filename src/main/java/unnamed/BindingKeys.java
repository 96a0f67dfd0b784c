package unnamed;

/**
 * The keys of a recovery exchange under one binding: each side's KEM and signing public keys,
 * and the BindingParams they are bound to.
 */
public final class BindingKeys {
    public final Object binding;
    public final Object firstKemKey;
    public final Object firstSigningKey;
    public final Object secondKemKey;
    public final Object secondSigningKey;

    public BindingKeys(Object binding, Object firstKemKey, Object firstSigningKey, Object secondKemKey, Object secondSigningKey) {
        this.binding = binding;
        this.firstKemKey = firstKemKey;
        this.firstSigningKey = firstSigningKey;
        this.secondKemKey = secondKemKey;
        this.secondSigningKey = secondSigningKey;
    }

    /** The same keys under another binding. */
    public final BindingKeys withBinding(BindingParams params) {
        return new BindingKeys(params, firstKemKey, firstSigningKey, secondKemKey, secondSigningKey);
    }
}
