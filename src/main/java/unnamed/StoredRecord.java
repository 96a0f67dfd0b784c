/*
 * Holds a named record: a title, up to 32 string fields and a payload of at most 4194304 bytes,
 * all checked in the constructor. Name, title and every field key and value add to one running
 * metadata size, and the constructor fails as soon as that size passes 16384. The fields are kept
 * in their source order in a private map behind an unmodifiable view. The payload is copied both
 * in and out, so no caller holds the stored array. key, state and owner point to the same values
 * as name, title and fields.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class StoredRecord {
    public final String name;
    public final String title;
    public final Map fields;
    public final byte[] payload;
    // A copy ledger reads a record as a row: its name as key, its title as state, its fields as owner.
    public final String key;
    public final String state;
    public final Map owner;

    public StoredRecord(String name, String title, Map fields, byte[] payload) {
        this.name = this.key = name;
        this.title = this.state = title;
        // Суммарный размер метаданных ограничен 16384, число полей — 32.
        int bytes = Decoder.measureField(128, name, true);
        bytes += Decoder.measureField(64, title, true);
        // The count is checked before the loop, and again inside it against the map being built.
        if (fields.size() > 32) {
            ErrorReporter.report("Too many record fields");
            throw null;
        } else if (payload.length > 4194304) {
            ErrorReporter.report("Record payload exceeds its bound");
            throw null;
        } else {
            // Fields are copied one by one so that each key and value can be measured, and so the
            // stored map no longer depends on the caller's map.
            LinkedHashMap out = new LinkedHashMap();
            Set entries = fields.entrySet();
            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                if (out.size() >= 32) {
                    ErrorReporter.report("Too many record fields");
                    throw null;
                }

                bytes += Decoder.measureField(64, key, true);
                bytes += Decoder.measureField(4096, value, false);
                // Checked after each field, so the constructor fails at the first field that takes
                // the total past 16384 and the later fields are never measured.
                if (bytes > 16384) {
                    ErrorReporter.report("Record metadata exceeds its bound");
                    throw null;
                }

                // put returns the earlier value, so a key that was already stored with a non-null
                // value is reported as a duplicate.
                if (out.put(key, value) != null) {
                    ErrorReporter.report("Duplicate record field");
                    throw null;
                }
            }

            if (bytes > 16384) {
                ErrorReporter.report("Record metadata exceeds its bound");
                throw null;
            } else {
                Map unmodifiable = Collections.unmodifiableMap((Map)out);
                this.fields = this.owner = unmodifiable;
                this.payload = Arrays.copyOf(payload, payload.length);
            }
        }
    }

    /**
     * Returns a new copy on every call; changing it does not change the record.
     */
    public byte[] getPayload() {
        return Arrays.copyOf(this.payload, this.payload.length);
    }

    public boolean equals(Object other) {
        if (!(other instanceof StoredRecord)) {
            return false;
        } else {
            StoredRecord record = (StoredRecord) other;
            if (!Objects2.equalsNullable(this.name, record.name)) {
                return false;
            } else if (!this.title.equals(record.title)) {
                return false;
            } else if (!this.fields.equals(record.fields)) {
                return false;
            } else {
                // The payload is compared by content, so two records built from equal byte arrays
                // are equal.
                return Arrays.equals(this.payload, record.payload);
            }
        }
    }

    public int hashCode() {
        int result = this.name.hashCode();
        result = result * 31 + this.title.hashCode();
        result = result * 31 + this.fields.hashCode();
        return result * 31 + Arrays.hashCode(this.payload);
    }

    public String toString() {
        // Prints only the field count and the payload length, never the names or the values.
        return "StoredRecord(fields=" + this.fields.size() + ", payloadBytes=" + this.payload.length + ")";
    }
}
