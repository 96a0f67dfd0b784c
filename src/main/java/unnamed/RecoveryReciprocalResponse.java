/*
 * Holds a response key, a proof basis and a private copy of the payload bytes; toString reveals
 * none of them.
 */
package unnamed;

import java.util.Arrays;

public final class RecoveryReciprocalResponse {

    public final PopResponse key;

    public final ProofBasis peer;

    public final byte[] payload;

    public RecoveryReciprocalResponse(PopResponse key, RecoveryContext context, ProofBasis peer, byte[] payload) {
        this.key = key;
        this.peer = peer;
        // Copies the bytes so later changes to the caller's array do not reach this object; a null
        // payload throws here.
        this.payload = Arrays.copyOf(payload, payload.length);
    }

    @Override
    public final String toString() {
        return "RecoveryReciprocalResponse(crypto-only, REDACTED)";
    }
}
