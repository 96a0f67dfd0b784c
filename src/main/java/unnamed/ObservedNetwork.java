/*
 * Immutable wrapper around one network object. Equality is decided by KotlinIntrinsics.k on the
 * two wrapped objects, the hash is the object's own, and toString renders Observed(network=...).
 */
package unnamed;

public final class ObservedNetwork {

    public final Object network;

    public ObservedNetwork(Object network) {
        this.network = network;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObservedNetwork)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.network, ((ObservedNetwork) obj).network)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.network.hashCode();
    }

    @Override
    public final String toString() {
        return "Observed(network=" + this.network + ")";
    }
}
