/*
 * Fixed set of seven message kind names, built once when the class loads.
 */
package unnamed;

import java.util.Set;

public abstract class ProtocolKinds {
    public static final Set kinds = ByteArrays.setOf((Object[]) new String[]{"PROPOSAL", "DECISION", "ACTIVATION", "DEPARTURE", "ROUTE", "NOTE_GRANT", "NOTE_RECEIPT"});
}
