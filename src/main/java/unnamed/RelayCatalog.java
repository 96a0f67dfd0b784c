/*
 * Holds a relay challenge with its options and enforces their limits at construction. The full
 * list and its selectable subset are kept as unmodifiable lists. The constructor rejects the
 * catalog unless at most 32 options have an id, at most one has none, at most 16 selectable
 * options have an id, and no id repeats. Lookups match by id; restrictTo filters the selectable
 * options into a new catalog, so its result passes the same checks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class RelayCatalog {
    public final Challenge2 relay;
    public final List entries;
    public final List selectable;
    // The relay challenge and the selectable options, under the names chooser state reads.
    public final Challenge2 key;
    public final List options;

    public RelayCatalog(Challenge2 relay, ArrayList options) {
        this.relay = relay;
        List unmodifiableList = Collections.unmodifiableList(ListUtil.toList(options));
        unmodifiableList.getClass();
        this.entries = unmodifiableList;
        // selectable keeps the order of entries, and options and key are the same objects as
        // selectable and relay.
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : this.entries) {
            if (((RelayOption) obj).selectable) {
                arrayList2.add(obj);
            }
        }
        List unmodifiableList2 = Collections.unmodifiableList(arrayList2);
        unmodifiableList2.getClass();
        this.selectable = this.options = unmodifiableList2;
        this.key = relay;
        // At most 32 entries with an id
        int identifiedCount = 0;
        if (!this.entries.isEmpty()) {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                // The negative check only catches int overflow of the count, which
                // Lists.throwCountOverflow reports.
                if (((RelayOption) it.next()).id != null && ++identifiedCount < 0) {
                    Lists.throwCountOverflow();
                    throw null;
                }
            }
        }
        if (identifiedCount > 32) {
            ErrorReporter.invalidArgument("Failed requirement.");
            throw null;
        }
        // At most one entry without an id
        int anonymousCount = 0;
        if (!this.entries.isEmpty()) {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                if (((RelayOption) it.next()).id == null && ++anonymousCount < 0) {
                    Lists.throwCountOverflow();
                    throw null;
                }
            }
        }
        if (anonymousCount > 1) {
            ErrorReporter.invalidArgument("Failed requirement.");
            throw null;
        }
        // At most 16 selectable entries with an id
        int selectableCount = 0;
        if (!this.selectable.isEmpty()) {
            Iterator it = this.selectable.iterator();
            while (it.hasNext()) {
                if (((RelayOption) it.next()).id != null && ++selectableCount < 0) {
                    Lists.throwCountOverflow();
                    throw null;
                }
            }
        }
        if (selectableCount > 16) {
            ErrorReporter.invalidArgument("Failed requirement.");
            throw null;
        }
        // Ids must be distinct
        List list = this.entries;
        ArrayList arrayList3 = new ArrayList(CollectionUtil.sizeOrDefault(list));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList3.add(((RelayOption) it.next()).id);
        }
        // The null id of an anonymous entry counts as one set value. With at most one such entry,
        // the set size equals the list size only when all ids differ; for example, ids a, b, a
        // give a set of 2 for 3 entries and fail.
        if (ListUtil.toSet(arrayList3).size() == this.entries.size()) {
            return;
        }
        ErrorReporter.invalidArgument("Failed requirement.");
        throw null;
    }

    /** findEquivalent under the name the chooser state calls. */
    public final RelayOption resolve(RelayOption relayOption) {
        return findEquivalent(relayOption);
    }

    public final RelayOption findEquivalent(RelayOption relayOption) {
        relayOption.getClass();
        RelayOption findEntry = findEntry(relayOption.id);
        // An option is equivalent only if the entry with the same id is selectable, the option is
        // selectable too, and name, address, alwaysVisible, epoch and credential all match. Any
        // difference returns null.
        if (findEntry == null || !findEntry.selectable || !relayOption.selectable || !findEntry.name.equals(relayOption.name) || !Objects2.areEqual(findEntry.address, relayOption.address) || findEntry.alwaysVisible != relayOption.alwaysVisible || !Objects2.areEqual(findEntry.epoch, relayOption.epoch) || !Objects2.areEqual(findEntry.credential, relayOption.credential)) {
            return null;
        }
        return findEntry;
    }

    public final RelayOption findEntry(String str) {
        Object obj;
        Iterator it = this.entries.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            // Returns the first entry with an equal id. A null id finds the anonymous entry, if
            // there is one.
            if (Objects2.areEqual(((RelayOption) obj).id, str)) {
                break;
            }
        }
        return (RelayOption) obj;
    }

    public final RelayCatalog restrictTo(Set set) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : this.selectable) {
            RelayOption relayOption = (RelayOption) obj;
            if (relayOption.id != null && relayOption.address != null) {
                Long epoch = relayOption.epoch;
                Challenge2 challenge2 = this.relay;
                // An option is kept only if it has an id, an address and a credential, its epoch
                // equals the relay's expiresAt, and it is either alwaysVisible or its id is in
                // set. For example, with set {a}, an option a with a stale epoch is dropped.
                if (epoch != null && epoch.longValue() == challenge2.expiresAt && relayOption.credential != null && (relayOption.alwaysVisible || set.contains(relayOption.id))) {
                    arrayList.add(obj);
                }
            }
        }
        return new RelayCatalog(this.relay, arrayList);
    }

    public final String toString() {
        return HashUtil.concatIntMiddle(this.entries.size(), "RelayUiCatalog(count=", ")");
    }
}
