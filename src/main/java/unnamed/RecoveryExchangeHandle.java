package unnamed;

/**
 * The handle of an in-person recovery exchange: its challenge, whose owner's source is the request
 * id (16 bytes for a request, 32 for a relation) the reciprocal response is bound to.
 */
public final class RecoveryExchangeHandle {
    public final Challenge challenge;

    public RecoveryExchangeHandle(byte[] requestId) {
        this.challenge = new Challenge(new Owner(new ImmutableBytes(requestId)));
    }

    /** The exchange's challenge, held by its owner. */
    public static final class Challenge {
        public final Owner owner;

        public Challenge(Owner owner) {
            this.owner = owner;
        }
    }

    /** The challenge owner: the request id it came from. */
    public static final class Owner {
        public final ImmutableBytes source;

        public Owner(ImmutableBytes source) {
            this.source = source;
        }
    }
}
