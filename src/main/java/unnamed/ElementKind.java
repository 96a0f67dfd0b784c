package unnamed;

import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.params.SRP6GroupParameters;

/**
 * The SRP groups of RFC 5054 that a TLS-SRP client accepts by default, from 1024 to 8192 bits,
 * each as a (prime N, generator g) pair. The values come from BouncyCastle's SRP6StandardGroups.
 */
public final class ElementKind {
    public static final ScalarPair ITEM1 = group(SRP6StandardGroups.rfc5054_1024);
    public static final ScalarPair ITEM2 = group(SRP6StandardGroups.rfc5054_1536);
    public static final ScalarPair ITEM3 = group(SRP6StandardGroups.rfc5054_2048);
    public static final ScalarPair ITEM4 = group(SRP6StandardGroups.rfc5054_3072);
    public static final ScalarPair ITEM5 = group(SRP6StandardGroups.rfc5054_4096);
    public static final ScalarPair ITEM6 = group(SRP6StandardGroups.rfc5054_6144);
    public static final ScalarPair ITEM7 = group(SRP6StandardGroups.rfc5054_8192);

    private ElementKind() {
    }

    private static ScalarPair group(SRP6GroupParameters params) {
        ScalarPair pair = new ScalarPair();
        pair.scalarR = params.getN();
        pair.scalarS = params.getG();
        return pair;
    }
}
