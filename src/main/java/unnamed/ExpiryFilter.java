/*
 * A predicate and formatter keyed by kind, each comparing an item against one reference time.
 * Kinds 0, 2, 3 and the default answer whether an entry is stale or due. Kind 1 builds a label
 * string.
 */
package unnamed;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class ExpiryFilter implements Transform {
    public final int kind;
    public final long referenceTime;

    public ExpiryFilter(int i, long j) {
        this.kind = i;
        this.referenceTime = j;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        long j = this.referenceTime;
        switch (i) {
            case 0:
                PreviewEntry entry = (PreviewEntry) obj;
                Objects.requireNonNull(entry);
                // A reference time of Long.MAX_VALUE treats every entry as expired.
                if (Long.MAX_VALUE <= j) {
                    return true;
                }
                // Only non-full variants expire, and only once at least 10000 has passed since
                // they were loaded.
                return entry.variant != ImageDetail.FULL && j - entry.loadedAt >= 10000;
            case 1:
                Map.Entry entry2 = (Map.Entry) obj;
                Objects.requireNonNull(entry2);
                String key = (String) entry2.getKey();
                long longValue = ((Number) entry2.getValue()).longValue();
                String str = (String) PairCoordinator.STATE_CODES.get(key);
                if (str == null) {
                    // When no state code is known, the key is used with its first four characters
                    // dropped, in lower case; a key shorter than four gives an empty prefix.
                    String substring = key.substring(Math.min(4, key.length()));
                    String lowerCase = substring.toLowerCase(Locale.ROOT);
                    str = lowerCase;
                }
                // Example: key "ABCDLink" with no code, value 5000000 and reference 2000000 gives
                // "link3".
                return str + ((longValue - j) / 1000000);
            case 2:
                Map.Entry entry3 = (Map.Entry) obj;
                Objects.requireNonNull(entry3);
                Object value = entry3.getValue();
                Objects.requireNonNull(value);
                long age = j - ((Number) value).longValue();
                // Expired when the age is negative or at least 10000000000.
                return !(0 <= age && age < 10000000000L);
            case 3:
                Map.Entry entry4 = (Map.Entry) obj;
                Objects.requireNonNull(entry4);
                // True once the reference time reaches the motion's start plus its duration.
                return j >= ((Motion) entry4.getValue()).startedAt + ((Motion) entry4.getValue()).duration;
            default:
                ObjectLongPair objectLongPair = (ObjectLongPair) obj;
                Objects.requireNonNull(objectLongPair);
                // Compares by subtraction, so the pair is due when its timestamp is at or before
                // the reference time.
                return objectLongPair.timestamp - j <= 0;
        }
    }
}
