/*
 * Pairs an Asn1Item owner with a byte array, both fixed at construction, and offers a shared
 * KeyExtractor built with 0 as EMPTY.
 */
package unnamed;

public final class SealedBlob {
    public final Asn1Item owner;
    
    public final byte[] data;
    
    public SealedBlob(Asn1Item item, byte[] value) {
        super();
        this.owner = item;
        this.data = value;
    }
    
    public static final KeyExtractor EMPTY = new KeyExtractor(0);

}
