/*
 * Value object naming the network that was lost. Equality and hash delegate to that network, so a
 * null network makes equals and hashCode throw.
 */
package unnamed;

public final class NetworkLost {

    public final Object network;

    public NetworkLost(Object network) {
        this.network = network;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof NetworkLost) && this.network.equals(((NetworkLost) other).network);
        }
        return true;
    }

    public final int hashCode() {
        return this.network.hashCode();
    }

    public final String toString() {
        return "Lost(network=" + this.network + ")";
    }
}
