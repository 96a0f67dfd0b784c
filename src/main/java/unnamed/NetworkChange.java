/*
 * Value object recording a change to a network: the network, whether it is new, and whether it is
 * validated; equality, hashing and text all use the three fields.
 */
package unnamed;

public final class NetworkChange {
    public final Object network;
    public final boolean newNetwork;
    public final boolean validated;

    public NetworkChange(Object network, boolean newNetwork, boolean validated) {
        // Throws NullPointerException for a null network, which hashCode depends on since it calls
        // network.hashCode() directly.
        network.getClass();
        this.network = network;
        this.newNetwork = newNetwork;
        this.validated = validated;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NetworkChange)) {
            return false;
        } else {
            NetworkChange that = (NetworkChange)other;
            if (!Objects2.equal(this.network, that.network)) {
                return false;
            } else if (this.newNetwork != that.newNetwork) {
                return false;
            } else {
                return this.validated == that.validated;
            }
        }
    }

    public int hashCode() {
        // Network hash times 31 is combined with newNetwork through HashUtil, then the hash of
        // validated is added.
        int combined = HashUtil.hashBoolean(this.network.hashCode() * 31, 31, this.newNetwork);
        return Boolean.hashCode(this.validated) + combined;
    }

    public String toString() {
        return "Changed(network=" + this.network + ", newNetwork=" + this.newNetwork + ", validated=" + this.validated + ")";
    }
}
