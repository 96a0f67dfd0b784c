/*
 * Snapshot of a social table's state in final fields, built once from twelve constructor values.
 * The constructor also fills a second set of fields with the same values under other names and
 * checks relayServiceId through ProtocolUtil.requireHexDigest. aliasFor resolves a display name
 * for an account, first from the alias map, then from the matching participant's certificate.
 * equals, hashCode and toString cover only the twelve constructor values, not the duplicate
 * fields.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SocialTableSnapshot {
    public final String tableId;
    public final long revision;
    public final String name;
    public final String administratorAccountId;
    public final List<Entry> participants;
    public final CircleState status;
    public final int acceptedCount;
    public final int memberCount;
    public final Map<String, String> aliases;
    public final String digest;
    public final boolean ended;
    public final String relayServiceId;
    /** The same values under the names other screens and codecs use. */
    public final String id;
    public final long version;
    public final Long epoch;
    public final long updatedAt;
    public final String ownerId;
    public final List<Entry> members;

    public SocialTableSnapshot(String tableId, long revision, String name, String administratorAccountId, List<Entry> participants, CircleState status, int acceptedCount, int memberCount, Map<String, String> aliases, String digest, boolean ended, String relayServiceId) {
        this.tableId = tableId;
        this.revision = revision;
        this.name = name;
        this.administratorAccountId = administratorAccountId;
        this.participants = participants;
        this.status = status;
        this.acceptedCount = acceptedCount;
        this.memberCount = memberCount;
        this.aliases = aliases;
        this.digest = digest;
        this.ended = ended;
        this.relayServiceId = relayServiceId;
        // The duplicate fields share values with the primary ones: members is the same list object
        // as participants, and epoch boxes revision. So revision 7 gives version 7, epoch 7L and
        // updatedAt 7.
        this.id = tableId;
        this.version = revision;
        this.epoch = revision;
        this.updatedAt = revision;
        this.ownerId = administratorAccountId;
        this.members = participants;
        // Runs last, after every field is assigned; which relayServiceId values pass is decided by
        // requireHexDigest, not here.
        ProtocolUtil.requireHexDigest(relayServiceId);
    }

    public final String aliasFor(String accountId) {
        // An alias map entry wins; a missing entry, or one mapped to null, falls to the
        // participant search. Example: with aliases {"a" to "Ann"}, aliasFor("a") gives "Ann"
        // without looking at participants.
        String alias = this.aliases.get(accountId);
        if (alias == null) {
            // Falls back to the single participant with this account id.
            Iterator<Entry> iterator = this.participants.iterator();
            boolean found = false;
            Entry match = null;
            while (iterator.hasNext()) {
                Entry candidate = iterator.next();
                if (candidate.accountId.equals(accountId)) {
                    // The first match is remembered and the scan goes on, so a second match can be
                    // caught rather than picking either.
                    if (!found) {
                        found = true;
                        match = candidate;
                        continue;
                    }
                    // A second participant with the same account id is reported through
                    // ErrorReporter and the method gives null.
                    ErrorReporter.report("Collection contains more than one matching element.");
                    return null;
                }
            }
            if (found) {
                // The name comes from the single matching participant's certificate signer key,
                // not from the alias map.
                return match.certificate.signerKey.displayName;
            }
            // With no match, LookupErrors.notFound is called; if that returns, control falls
            // through and the method returns the null alias.
            LookupErrors.notFound("Collection contains no element matching the predicate.");
        }
        return alias;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SocialTableSnapshot)) {
            return false;
        }
        SocialTableSnapshot socialTableSnapshot = (SocialTableSnapshot) obj;
        // tableId, administratorAccountId, participants, aliases and digest call equals directly,
        // so a null in this object's field throws; name and relayServiceId go through
        // Objects2.areEqual.
        if (!this.tableId.equals(socialTableSnapshot.tableId)) {
            return false;
        }
        if (this.revision != socialTableSnapshot.revision) {
            return false;
        }
        if (!Objects2.areEqual(this.name, socialTableSnapshot.name)) {
            return false;
        }
        if (!this.administratorAccountId.equals(socialTableSnapshot.administratorAccountId)) {
            return false;
        }
        if (!this.participants.equals(socialTableSnapshot.participants)) {
            return false;
        }
        // status is compared with !=, that is by identity.
        if (this.status != socialTableSnapshot.status) {
            return false;
        }
        if (this.acceptedCount != socialTableSnapshot.acceptedCount) {
            return false;
        }
        if (this.memberCount != socialTableSnapshot.memberCount) {
            return false;
        }
        if (!this.aliases.equals(socialTableSnapshot.aliases)) {
            return false;
        }
        if (!this.digest.equals(socialTableSnapshot.digest)) {
            return false;
        }
        if (this.ended != socialTableSnapshot.ended) {
            return false;
        }
        return Objects2.areEqual(this.relayServiceId, socialTableSnapshot.relayServiceId);
    }

    @Override
    public final int hashCode() {
        // Fields are folded in the same order equals checks them, each step bringing in a factor
        // of 31. A null relayServiceId adds 0, the only explicit null branch here.
        int result = HashUtil.hashString(HashUtil.hashString(HashUtil.hashLong(this.tableId.hashCode() * 31, 31, this.revision), 31, this.name), 31, this.administratorAccountId);
        result = HashHelpers.hashList(this.participants, result, 31);
        result = (this.status.hashCode() + result) * 31;
        result = HashUtil.hashInts(this.acceptedCount, result, 31);
        result = HashUtil.hashInts(this.memberCount, result, 31);
        result = HashUtil.hashBoolean(HashUtil.hashString((this.aliases.hashCode() + result) * 31, 31, this.digest), 31, this.ended);
        return result + (this.relayServiceId == null ? 0 : this.relayServiceId.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SocialTableSnapshot(tableId=");
        builder.append(this.tableId);
        builder.append(", revision=");
        builder.append(this.revision);
        // The name and administrator parts go through HashUtil.appendAllParts and every other
        // field is appended directly, so all twelve constructor values are listed and none of the
        // duplicate fields.
        HashUtil.appendAllParts(builder, ", name=", this.name, ", administratorAccountId=", this.administratorAccountId);
        builder.append(", participants=");
        builder.append(this.participants);
        builder.append(", status=");
        builder.append(this.status);
        builder.append(", acceptedCount=");
        builder.append(this.acceptedCount);
        builder.append(", memberCount=");
        builder.append(this.memberCount);
        builder.append(", aliases=");
        builder.append(this.aliases);
        builder.append(", digest=");
        builder.append(this.digest);
        builder.append(", ended=");
        builder.append(this.ended);
        builder.append(", relayServiceId=");
        builder.append(this.relayServiceId);
        builder.append(")");
        return builder.toString();
    }
}
