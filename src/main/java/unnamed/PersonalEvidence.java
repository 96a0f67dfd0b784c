package unnamed;

import java.util.Arrays;

/**
 * Evidence an owner gives about a key: the public key it is about, with the exact bytes it was
 * read from.
 */
public final class PersonalEvidence {
    public final ByteBlock aboutPublicKey;
    public final byte[] encoded;

    public PersonalEvidence(ByteBlock aboutPublicKey, byte[] encoded) {
        this.aboutPublicKey = aboutPublicKey;
        this.encoded = Arrays.copyOf(encoded, encoded.length);
    }

    @Override
    public String toString() {
        return "PersonalEvidence(REDACTED)";
    }
}
