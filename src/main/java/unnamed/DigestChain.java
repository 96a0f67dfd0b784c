package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;

/** SHA-256 that seals a saved hash-tree state: finish writes the 32-byte digest at offset. */
public final class DigestChain extends SHA256Digest {
    public int finish(int offset, byte[] out) {
        return doFinal(out, offset);
    }
}
