package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * SHA-256 digest.
 */
public final class Sha256 extends SHA256Digest {
}
