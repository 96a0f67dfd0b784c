package unnamed;

import org.bouncycastle.tls.crypto.TlsHash;

/** A running TLS transcript hash; finish() returns the digest of what was fed and starts over. */
public interface HashFunction extends TlsHash {
    default byte[] finish() {
        return calculateHash();
    }
}
