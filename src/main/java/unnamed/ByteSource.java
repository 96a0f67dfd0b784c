package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Type of a signed recovery control message, written by name in the message's "type" field.
 * The order fixes the ordinals that ProofProtocol switches on to pick each type's field set.
 */
public enum ByteSource {
    REVOCATION_NOTICE,
    RECOVERY_PROPOSAL,
    VERSION_PROOF,
    RECOVERY_RECEIPT,
    POP_CHALLENGE,
    POP_RESPONSE;

    /** All constants in declaration order. */
    public static final List ENTRIES = Collections.unmodifiableList(Arrays.asList(values()));
}
