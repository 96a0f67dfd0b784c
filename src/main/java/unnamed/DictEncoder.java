package unnamed;

/** A derived key pair: material is the private key, params the public key. */
public final class DictEncoder {
    public final FixedKey32 material;
    public final FixedKey32 params;

    public DictEncoder(FixedKey32 material, FixedKey32 params) {
        this.material = material;
        this.params = params;
    }

    @Override
    public String toString() {
        return "DictEncoder(REDACTED)";
    }
}
