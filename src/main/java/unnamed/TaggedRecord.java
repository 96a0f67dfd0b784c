/*
 * Holds a title, a subtitle, an entry list and three int measures as final fields. It also has two
 * public mutable slots, cachedHash and cachedValue, which the constructor leaves null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TaggedRecord {
        public final String title;
        public final List entries;
        public final String subtitle;
        public final int offset;
        public final int length;
        public final int rawLength;
        public Integer cachedHash;
        public Object cachedValue;

        /**
         * Callers pass length before offset, the reverse of the field order.
         */
        public TaggedRecord(byte[] bytes, String title,
                                         ArrayList entries, String subtitle, int length, int offset, int rawLength) {

                this.title = title;
                this.entries = entries;
                this.subtitle = subtitle;
                this.offset = offset;
                this.length = length;
                this.rawLength = rawLength;
        }

}
