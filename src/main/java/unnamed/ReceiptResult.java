package unnamed;

/**
 * Result a peer reports for a relation event. The wire name is the constant's name ("APPLIED"
 * and so on), read as code, value or label.
 */
public enum ReceiptResult {
    APPLIED,
    REJECTED_PRECONDITION,
    REVOKED_DOMINATES;

    public static final ImmutableEnumList ENTRIES = new ImmutableEnumList(values());

    public final String code = name();
    public final String value = code;
    public final String label = code;
}
