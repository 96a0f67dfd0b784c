package unnamed;

/**
 * A relay that takes the relay kit id and epoch once the vault has checked that the account is
 * still the one the relay was set up for (DeferredAction3's install step).
 */
public interface RelayTarget {
    void install(byte[] relayKitId, byte[] relayEpoch);
}
