package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * SHA-256 digest.
 */
public final class DigestAlgorithm extends SHA256Digest {
}
