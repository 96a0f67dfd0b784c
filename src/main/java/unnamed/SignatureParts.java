package unnamed;

import java.util.Arrays;

/**
 * An SLH-DSA signature split into its parts: the n-byte randomizer, then k FORS signatures (a
 * secret value and an authentication path of a nodes each), then d hypertree layers (a WOTS+
 * signature of len chains and an authentication path of h' nodes each).
 */
public final class SignatureParts {
    public final byte[] primary;
    public final Signature2[] secondary;
    public final Signature2[] tertiary;

    public SignatureParts(int n, int k, int a, int d, int hPrime, int len, byte[] signature) {
        this.primary = Arrays.copyOfRange(signature, 0, n);
        int offset = n;
        this.secondary = new Signature2[k];
        for (int i = 0; i < k; i++) {
            byte[] value = Arrays.copyOfRange(signature, offset, offset + n);
            offset += n;
            byte[][] path = new byte[a][];
            for (int j = 0; j < a; j++) {
                path[j] = Arrays.copyOfRange(signature, offset, offset + n);
                offset += n;
            }
            this.secondary[i] = new Signature2(value, path);
        }
        this.tertiary = new Signature2[d];
        for (int i = 0; i < d; i++) {
            byte[] wots = Arrays.copyOfRange(signature, offset, offset + len * n);
            offset += len * n;
            byte[][] path = new byte[hPrime][];
            for (int j = 0; j < hPrime; j++) {
                path[j] = Arrays.copyOfRange(signature, offset, offset + n);
                offset += n;
            }
            this.tertiary[i] = new Signature2(wots, path);
        }
    }
}
