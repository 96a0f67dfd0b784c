package unnamed;

/** What a membership guard authorizes requests for; the relay's membership operation it asks for. */
public enum GuardPurpose {
    // The access check asks with operation 0.
    PROVISION(0);

    public final int operation;

    GuardPurpose(int operation) {
        this.operation = operation;
    }
}
