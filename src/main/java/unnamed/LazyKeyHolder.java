/*
 * Holds a key's encoding plus its decoded block. The block is cached at once when the holder is
 * built from a block, and decoded on the first resolve when it is built from bytes and a factory.
 */
package unnamed;

public final class LazyKeyHolder extends AbstractKeyHolder {
    public CodeBlock cachedKey;
    public CurveBase factory;
    public final Asn1OctetString header;

    public LazyKeyHolder(CodeBlock keyBlock) {
        this.cachedKey = keyBlock.normalize();
        this.header = new Asn1OctetString(keyBlock.getEncoded(false));
    }

    public LazyKeyHolder(CurveBase keyExtractor, byte[] block) {
        this.factory = keyExtractor;
        this.header = new Asn1OctetString(Objects2.copyOf(block));
    }

    @Override
    public final Asn1Values contents() {
        return this.header;
    }

    public final synchronized CodeBlock resolve() {
        CodeBlock keyBlock = this.cachedKey;
        return keyBlock != null ? keyBlock : computeBlock();
    }

    private CodeBlock computeBlock() {
        // Runs only under resolve's lock. The block constructor sets cachedKey, so its null
        // factory is never used here.
        CodeBlock keyBlock = this.factory.decode(this.header.body).normalize();
        this.cachedKey = keyBlock;
        return keyBlock;
    }
}
