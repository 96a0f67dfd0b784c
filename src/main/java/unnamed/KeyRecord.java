package unnamed;

/** A contact's device key as the keyring holds it: whose it is, the key, and where it is served. */
public final class KeyRecord {
    public final Owner owner;
    private final DeviceKey device;

    public KeyRecord(ImmutableBytes ownerKey, ImmutableBytes deviceKey, KeyAddress address) {
        this.owner = new Owner(new Identity(ownerKey));
        this.device = new DeviceKey(deviceKey, address);
    }

    public final DeviceKey deviceKey() {
        return device;
    }

    /** The contact the key belongs to. */
    public static final class Owner {
        public final Identity identity;

        public Owner(Identity identity) {
            this.identity = identity;
        }
    }

    /** The contact's identity: its public key, whose fingerprint is the contact id. */
    public static final class Identity {
        public final ImmutableBytes publicKey;

        public Identity(ImmutableBytes publicKey) {
            this.publicKey = publicKey;
        }
    }

    /** One device key and its address. */
    public static final class DeviceKey {
        public final ImmutableBytes key;
        public final KeyAddress address;

        public DeviceKey(ImmutableBytes key, KeyAddress address) {
            this.key = key;
            this.address = address;
        }

        public final byte[] bytes() {
            return key.bytes();
        }
    }

    @Override
    public final String toString() {
        return "KeyRecord(REDACTED)";
    }
}
