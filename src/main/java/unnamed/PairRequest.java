/*
 * Holds byte-array key material for two request shapes selected by mode, and wipes it on close.
 * The four-argument constructor sets mode 1 and draws a fresh 16-byte nonce; the nine-argument one
 * sets mode 0 and stores its arrays, including gwNames and signature, in the shared fields. close
 * and toString branch on mode because auxiliary and context hold byte arrays only in mode 0.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;

public final class PairRequest implements AutoCloseable
{
    public final Object context;
    public final Object auxiliary;
    public final int mode;
    public final byte[] key;
    public final byte[] nonce;
    public final byte[] secret;

    public PairRequest(byte[] pkA, byte[] pairNonce,
                       Set<String> peerDids, DispatchTask msgText)
    {
        mode = 1;
        this.key = pkA;
        this.secret = pairNonce;
        this.auxiliary = peerDids;
        this.context = msgText;

        // A new SecureRandom fills 16 bytes per instance, so two requests built from the same
        // inputs carry different nonces.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        this.nonce = nonce;
    }

    public PairRequest(long nopeA,
                       byte[] resolveTimeoutSec,
                       byte[] retryJitterSecret,
                       byte[] nonceA,
                       long pkB,
                       long nopeB,
                       long relayHintsA,
                       byte[] gwNames,
                       byte[] signature) {
        mode = 0; // 0 is for NotifyPairRequest
        // Arrays are stored by reference, so close later zeroes the caller's arrays as well; each
        // must be non-null or Arrays.fill throws NullPointerException.
        this.key = resolveTimeoutSec;
        this.secret = retryJitterSecret;
        this.nonce = nonceA;
        this.auxiliary = gwNames;
        this.context = signature;
    }

    @Override
    public final void close()
    {
        switch(mode) {
            case 0:
                byte[] pkA = key;
                Arrays.fill(pkA, 0, pkA.length, (byte)0);
                byte[] pairNonce = secret;
                Arrays.fill(pairNonce, 0, pairNonce.length, (byte)0);
                byte[] gwNames = nonce;
                Arrays.fill(gwNames, 0, gwNames.length, (byte)0);
                // Only mode 0 casts auxiliary and context to byte[]; in mode 1 they hold a Set and
                // a DispatchTask, so the cast would throw there.
                gwNames = (byte[])auxiliary;
                Arrays.fill(gwNames, 0, gwNames.length, (byte)0);
                gwNames = (byte[])context;
                Arrays.fill(gwNames, 0, gwNames.length, (byte)0);
                break;
            // Other modes zero only key, secret and nonce.
            default:
                pkA = key;
                Arrays.fill(pkA, 0, pkA.length, (byte)0);
                pairNonce = secret;
                Arrays.fill(pairNonce, 0, pairNonce.length, (byte)0);
                gwNames = nonce;
                Arrays.fill(gwNames, 0, gwNames.length, (byte)0);
                break;
        }
    }

    @Override
    public String toString() {
        String str;
        switch(mode) {
            // Mode 0 prints a fixed redacted string; other modes fall back to Object.toString,
            // which shows only the class name and hash code.
            case 0: str = "NotifyPairRequest(REDACTED)";
                break;
            default: str = super.toString();
                break;
        }

        return str;
    }
}
