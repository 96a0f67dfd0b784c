package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * The checks a social proposal's values pass before it is made on a table revision.
 */
public final class ProposalRules {
    // A proposal renames the table, with a name of at most 64 code points.
    public static final RuleSet RULES = new RuleSet(Collections.singleton("name"), 64);

    private ProposalRules() {
    }

    /**
     * Whether values may be proposed on the table as snapshot shows it: the table has not ended,
     * every value is one policy admits, and at least one of them changes what the table holds.
     */
    public static boolean allows(Map values, SocialTableSnapshot snapshot, RuleSet policy) {
        if (snapshot.ended || values.isEmpty()) {
            return false;
        }
        boolean changes = false;
        for (Object item : values.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (!policy.admits(entry.getKey(), entry.getValue())) {
                return false;
            }
            if (!"name".equals(entry.getKey()) || !entry.getValue().equals(snapshot.name)) {
                changes = true;
            }
        }
        return changes;
    }
}
