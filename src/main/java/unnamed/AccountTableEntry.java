/*
 * Holds one account table row as ten constructor values and exposes the same values again under
 * other field names. equals, hashCode and the list view all work from values(), so two entries are
 * equal exactly when those ten values are equal.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountTableEntry {
    public final String accountId;
    public final long revision;
    public final String displayName;
    public final String address;
    public final String token;
    public final Set members;
    public final Map attributes;
    public final long updatedAt;
    public final String note;
    public final Map extras;
    // Callers also read these fields under their table names.
    public final String tableId;
    public final String digest;
    public final String hash;
    public final String name;
    public final String admin;
    public final Map aliases;
    public final long seenDay;
    public final String relay;
    public final Map memberConsentGenerations;
    // The roster cache keys each verified entry by its table id and keeps the entry as its value.
    public final String id;
    public final AccountTableEntry message;

    public AccountTableEntry(String accountId, long revision, String displayName, String address, String token, Set members, Map attributes, long updatedAt, String note, Map extras) {
        this.accountId = accountId;
        this.revision = revision;
        this.displayName = displayName;
        this.address = address;
        this.token = token;
        this.members = members;
        this.attributes = attributes;
        this.updatedAt = updatedAt;
        this.note = note;
        // Only extras is copied. The copy is shallow, into a LinkedHashMap that keeps its order,
        // and is wrapped read-only, so later edits to the caller's map don't show here. A null
        // extras throws. members and attributes are kept by reference.
        Map unmodifiableMap = Collections.unmodifiableMap(new LinkedHashMap(extras));
        this.extras = unmodifiableMap;
        this.tableId = accountId;
        // digest and hash both hold address.
        this.digest = this.hash = address;
        this.name = displayName;
        this.admin = token;
        this.aliases = attributes;
        this.seenDay = updatedAt;
        this.relay = note;
        // This is the same read-only copy as extras, not a second copy.
        this.memberConsentGenerations = unmodifiableMap;
        this.id = accountId;
        // Points back at this entry, so reading message yields the entry itself.
        this.message = this;
    }

    /**
     * Elements follow the constructor parameter order, and revision and updatedAt are boxed so
     * list equality compares them by value.
     */
    public final List values() {
        return ListFactory.asList(new Object[]{this.accountId, Long.valueOf(this.revision), this.displayName, this.address, this.token, this.members, this.attributes, Long.valueOf(this.updatedAt), this.note, this.extras});
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof AccountTableEntry) && values().equals(((AccountTableEntry) obj).values());
    }

    @Override
    public int hashCode() {
        return values().hashCode();
    }

    @Override
    public String toString() {
        // Shows only revision and the member count, leaving ids, addresses and tokens out of the
        // text; members must be non-null here.
        return "AccountTableEntry(revision=" + this.revision + ", members=" + this.members.size() + ")";
    }
}
