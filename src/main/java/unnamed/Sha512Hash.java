package unnamed;

import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * SHA-512 digest.
 */
public final class Sha512Hash extends SHA512Digest {
}
