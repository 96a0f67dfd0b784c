/*
 * READ response holding at most two entries, copied into an unmodifiable list, whose sequence
 * numbers must be positive and strictly increasing: 1 then 2 passes, but 2 then 2, or a single 0,
 * fails.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReadBatch extends RecoveryRelayResponse {

    public final List entries;

    public ReadBatch(byte[] bytes, ArrayList list) {
        super("READ", bytes);
        List unmodifiableList = Collections.unmodifiableList(new ArrayList(list));
        unmodifiableList.getClass();
        this.entries = unmodifiableList;
        Asn1Ints.check(this.entries.size() <= 2);
        long previous = 0L;
        for (RecoveryRelayMessage message : (List<RecoveryRelayMessage>) this.entries) {
            Asn1Ints.check(message.sequence > previous);
            previous = message.sequence;
        }
    }
}
