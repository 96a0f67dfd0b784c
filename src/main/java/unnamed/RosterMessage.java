/*
 * Holds one of three roster layouts in shared fields; kind records which constructor filled them.
 * Kind 2 is a relay catalog projection with contacts deduplicated by account and member lists by
 * option id. Kind 0 is a roster with relay, sender, member set and envelope. Kind 1 is a meeting
 * configuration made of strings. isAuthorized reads only the kind 2 layout and sendRoster only the
 * kind 0 layout.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RosterMessage {

    public final int kind;
    public final Object circle;
    public final Object peer;
    public final Object entries;
    public final long rosterId;
    public final Object memberIds;
    // Kind 1 only, under the names the roster check reads: the two names a meeting service takes
    // its service and instance names from (fields 1 and 2 of the roster).
    public final Object epoch;
    public final Object rosterChatId;

    /**
     * Builds kind 2. peer is the catalog restricted to the empty set, entries keeps the first
     * contact for each accountId in input order, and each member list is stored as an unmodifiable
     * list of Lists.snapshot of the given list, under its key.
     */
    public RosterMessage(
            RelayCatalog circle,
            long rosterId,
            ArrayList entries,
            LinkedHashMap membersByKind
    ) {
        this.kind = 2;
        this.circle = circle;
        this.rosterId = rosterId;
        this.peer = circle.restrictTo(EmptySet.INSTANCE);
        HashSet seen = new HashSet();
        ArrayList unique = new ArrayList();

        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Object entry = iterator.next();
            // HashSet.add returns false for an accountId already seen, so later duplicates drop
            // out; e.g. contacts a, b, a keep a, b.
            if (seen.add(((SocialKnownContact) entry).accountId)) {
                unique.add(entry);
            }
        }

        this.entries = Collections.unmodifiableList(unique);
        LinkedHashMap members = new LinkedHashMap(
                Capacities.initialCapacity(membersByKind.size())
        );
        for (Object next : membersByKind.entrySet()) {
            Map.Entry entry = (Map.Entry) next;
            Object value = Collections.unmodifiableList(
                    Lists.snapshot((List) entry.getValue())
            );
            members.put(entry.getKey(), value);
        }

        this.memberIds = Collections.unmodifiableMap(members);
        this.epoch = this.rosterChatId = null;
    }

    /**
     * Builds kind 0. circle holds the relay, peer the sender string, entries the envelope, and
     * memberIds an unmodifiable set of the ids in insertion order.
     */
    public RosterMessage(
            String relay,
            long circleId,
            String kind,
            Set rosterId,
            Envelope memberIds
    ) {
        this.kind = 0;
        this.circle = relay;
        this.rosterId = circleId;
        this.peer = kind;
        this.entries = memberIds;
        this.memberIds = Collections.unmodifiableSet(
                new LinkedHashSet(rosterId)
        );
        this.epoch = this.rosterChatId = null;
    }

    /**
     * Builds kind 1, storing values under two names each: peer and epoch both hold circle, and
     * entries and rosterChatId both hold epoch.
     */
    public RosterMessage(
            long entries,
            String account,
            String circle,
            String epoch,
            String membershipChain
    ) {
        this.kind = 1;
        this.circle = account;
        this.peer = circle;
        this.entries = epoch;
        this.rosterId = entries;
        this.memberIds = membershipChain;
        this.epoch = circle;
        this.rosterChatId = epoch;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1: {
                return "RelayServiceMeeting(configuration)";
            }
            case 2: {
                return "TavoloRelayProjection(REDACTED)";
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * True only if the catalog's relay equals relay, rosterId matches, the option is enabled, the
     * equivalent option found equals the given one, and every known member is among that option's
     * members.
     */
    public boolean isAuthorized(
            Challenge2 relay,
            long circleId,
            RelayOption circle,
            Set knownMembers,
            SocialTableSnapshot membership
    ) {
        RelayOption capability;
        RelayCatalog catalog = (RelayCatalog) this.circle;
        if (!catalog.relay.equals(relay) ||
                this.rosterId != circleId ||
                !circle.enabled
        ) {
            return false;
        }
        // Without a membership snapshot the lookup uses the peer catalog restricted to the empty
        // set. With one it uses the full catalog, and the result counts only if its id equals the
        // snapshot's relayServiceId.
        if (membership == null) {
            capability = ((RelayCatalog) this.peer).findEquivalent(circle);
        } else {
            capability = catalog.findEquivalent(circle);
            if (capability == null ||
                    !Objects2.equal(capability.id, membership.relayServiceId)
            ) {
                capability = null;
            }
        }
        if (!Objects2.equal(capability, circle)) {
            return false;
        }
        String circleKey = circle.id;
        Iterable members = (List) ((Map) this.memberIds).get(circleKey);
        // An option with no member list has no members, so only an empty knownMembers passes.
        if (members == null) {
            members = EmptyList.INSTANCE;
        }
        ArrayList accountIds = new ArrayList(
                CollectionUtil.sizeOrDefault(members)
        );
        for (Object member : members) {
            accountIds.add(((SocialKnownContact) member).accountId);
        }
        return ((Set) Lists.toSet(accountIds)).containsAll(knownMembers);
    }

    /**
     * Verifies the envelope through the ledger and compares the result with the expected ROSTER
     * map: sender and recipient both hold peer, and members are the ids joined with commas. Map
     * equality ignores entry order.
     */
    public void sendRoster(CerchiaLedger circleId) {
        Map ledger = circleId.verifyInbound((Envelope) this.entries);
        Map payload = MapExtensions.Y0(
                new Pair[] {
                        new Pair("kind", "ROSTER"),
                        new Pair("circle", (String) (this.circle)),
                        new Pair(
                                "roster",
                                String.valueOf(this.rosterId)
                        ),
                        new Pair(
                                "sender",
                                (String) (this.peer)
                        ),
                        new Pair(
                                "recipient",
                                (String) (this.peer)
                        ),
                        new Pair(
                                "members",
                                ListUtil.joinToString(
                                        Lists.toList((Set) (this.memberIds)),
                                        ",",
                                        (CharSequence) null,
                                        62
                                )
                        )
                }
        );
        if (ledger.equals(payload)) {
            return;
        }
        // A mismatch is logged as UNAUTHORIZED, not thrown.
        Log.error(ErrorCode3.UNAUTHORIZED);
    }
}
