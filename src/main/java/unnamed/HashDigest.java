package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * SHA-256 digest.
 */
public final class HashDigest extends SHA256Digest {
}
