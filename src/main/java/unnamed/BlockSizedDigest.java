package unnamed;

/** A digest that reports its internal block size in bytes (what HMAC pads the key to). */
public interface BlockSizedDigest extends Digest {
    int blockSize();
}
