package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A gift offered to this member and not yet kept: the gift id, what the gift is (metadata: name,
 * kind, size, MIME type) and the fields of the offer record it came in (such as "delivery" and
 * "sender"). The fields are a read-only copy.
 */
public final class GiftEntry {
    public final String id;
    public final GiftMetadata metadata;
    public final Map fields;

    public GiftEntry(String id, GiftMetadata metadata, Map fields) {
        this.id = id;
        this.metadata = metadata;
        this.fields = Collections.unmodifiableMap(new LinkedHashMap(fields));
    }

    /** The delivery id the offer was sent under, or null. */
    public final String deliveryId() {
        Object value = fields.get("delivery");
        return value instanceof String ? (String) value : null;
    }

    @Override
    public final String toString() {
        return "GiftEntry(REDACTED)";
    }
}
