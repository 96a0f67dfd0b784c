package unnamed;

import org.bouncycastle.pqc.crypto.xmss.BDS;

/**
 * One XMSS BDS traversal state, held as BouncyCastle's BDS, in the form ProtocolUtil's state
 * serializer stores it.
 */
public final class BdsNode {
    public final BDS state;

    public BdsNode(BDS state) {
        this.state = state;
    }
}
