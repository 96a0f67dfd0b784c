package unnamed;

import java.util.TreeMap;

/**
 * The BDS states of an XMSS^MT key by layer, with the key's largest usable index, in the form
 * ProtocolUtil's state serializer stores it. Readers copy the layers while holding this object.
 */
public final class Request {
    public final long index;
    public final TreeMap layers = new TreeMap();

    public Request(long maxIndex) {
        this.index = maxIndex;
    }

    public final synchronized void putLayer(int layer, BdsNode node) {
        this.layers.put(layer, node);
    }
}
