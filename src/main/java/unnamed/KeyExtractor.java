package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Decompiled comparator lambdas (Kotlin's compareBy); mode picks the key:
 * 4 a BootstrapEndpoint by its person id, so the order follows the keys and not the roles;
 * 7 and 27 a store snapshot (ValuePair) by its revision, ascending;
 * 17 and 18 an AccountContactPin by its account name, 19 and 20 a (MeetingConnection, record)
 * pair by the connection's session id, so that two rosters line up entry by entry;
 * 24 a MeetingConnection by its end time, the first key in picking the latest of a group;
 * 25 a private object (ImageSource2) by its order, the order the vault lists them in;
 * 26 a RecoveryOriginWork by its work id, the order its caller steps through;
 * 28 a transcript entry by its value, which the caller has proved distinct;
 * 29 an AccountRecord2 by its account name;
 * 30 by the first of the selectors, then by each next one on ties (Kotlin's compareBy).
 */
public final class KeyExtractor implements Comparator {
    public final int mode;

    public final Transform[] selectors;

    public KeyExtractor(int mode) {
        this.mode = mode;
        this.selectors = null;
    }

    public KeyExtractor(Transform[] selectors) {
        this.mode = 30;
        this.selectors = selectors;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (this.mode) {
            case 4:
                return ((BootstrapEndpoint) first).personId.value.compareTo(((BootstrapEndpoint) second).personId.value);
            case 7:
            case 27:
                return Long.compare(((Number) ((ValuePair) first).first).longValue(), ((Number) ((ValuePair) second).first).longValue());
            case 17:
            case 18:
                return ((AccountContactPin) first).accountName.compareTo(((AccountContactPin) second).accountName);
            case 19:
            case 20:
                return ((MeetingConnection) ((ValuePair) first).first).sessionId.compareTo(((MeetingConnection) ((ValuePair) second).first).sessionId);
            case 24:
                return Long.compare(((MeetingConnection) first).endTime, ((MeetingConnection) second).endTime);
            case 25:
                return Long.compare(((ImageSource2) first).order, ((ImageSource2) second).order);
            case 26:
                return ((RecoveryOriginWork) first).workId.compareTo(((RecoveryOriginWork) second).workId);
            case 28:
                return ((String) ((Map.Entry) first).getValue()).compareTo((String) ((Map.Entry) second).getValue());
            case 29:
                return ((AccountRecord2) first).accountName.compareTo(((AccountRecord2) second).accountName);
            case 30:
                for (Transform selector : this.selectors) {
                    int order = kotlin.comparisons.ComparisonsKt.compareValues(
                            (Comparable) selector.invoke(first), (Comparable) selector.invoke(second));
                    if (order != 0) {
                        return order;
                    }
                }
                return 0;
            default:
                throw new UnsupportedOperationException("KeyExtractor mode " + this.mode);
        }
    }
}
