package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The step a RECOVERY_RECEIPT acknowledges, written by name in its "stage" field: the two signed
 * request types a receipt can answer.
 */
public enum RecoveryStage {
    RECOVERY_PROPOSAL,
    VERSION_PROOF;

    /** All constants in declaration order. */
    public static final List ENTRIES = Collections.unmodifiableList(Arrays.asList(values()));
}
