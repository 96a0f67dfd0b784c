package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The table's lane cache: the objects of the people shown in the lanes, keyed "owner:id" in the
 * order they were added, with the files kept for them in the live table's file store. Callers
 * lock the manager around every read and change of its maps; closing handles and deleting files
 * happens outside the lock (releaseEntries, evict).
 */
public final class LaneManager {
    /** Most entries kept; the oldest go first. No limit is given elsewhere. */
    public static final int ENTRY_LIMIT = 32;
    /** A fetch that made no progress for this long is given up and its file dropped. */
    public static final long FETCH_TIMEOUT_MS = 60000L;

    public volatile FileStore store;
    public volatile LiveTableHandle session;
    public final LinkedHashMap entries = new LinkedHashMap();
    /** Person ids whose lanes are shown, so their piles may be cached. */
    public final Set excludedNames = new LinkedHashSet();
    /** The trays waiting for their cards to be cached. */
    public final List pendingKeys = new ArrayList();
    /** Per person id, when their files were asked for, oldest first. */
    public final HashMap requestTimes = new HashMap();

    /** Starts caching for [liveTable] in [store]; what an earlier table kept is returned for release. */
    public final synchronized ArrayList attach(LiveTableHandle liveTable, FileStore store) {
        ArrayList released = new ArrayList(this.entries.values());
        this.entries.clear();
        this.pendingKeys.clear();
        this.requestTimes.clear();
        this.session = liveTable;
        this.store = store;
        return released;
    }

    public final void addEntry(TableCard card) {
        ObjectDescription object = card.objectDescription;
        LaneEntry entry = new LaneEntry(object.owner, object.id);
        if (!this.entries.containsKey(entry.key)) {
            this.entries.put(entry.key, entry);
        }
    }

    public final void dropEntry(LaneEntry entry, List released) {
        if (this.entries.remove(entry.key) == entry) {
            released.add(entry);
        }
    }

    /** Drops the oldest entries past ENTRY_LIMIT into [released]. */
    public final void trimToLimit(List released) {
        Iterator iterator = this.entries.values().iterator();
        while (this.entries.size() > ENTRY_LIMIT && iterator.hasNext()) {
            released.add(iterator.next());
            iterator.remove();
        }
    }

    /** Closes the handles and deletes the files of the dropped entries; failures are skipped. */
    public final void releaseEntries(Object unused, List released) {
        FileStore store = this.store;
        for (Object item : released) {
            LaneEntry entry = (LaneEntry) item;
            for (LaneSlot slot : new LaneSlot[]{entry.primary, entry.secondary}) {
                FileHandle handle = slot.handle;
                String path = slot.path;
                slot.handle = null;
                slot.path = null;
                if (handle != null) {
                    handle.close();
                }
                if (path != null && store != null) {
                    try {
                        store.delete(path);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
    }

    public final void notifyReleased(Object unused, List released) {
        this.releaseEntries(unused, released);
    }

    /**
     * The paths of fetches that made no progress within FETCH_TIMEOUT_MS of [now]; their slots go
     * back to WANTED, counting a retry.
     */
    public final HashSet collectExpired(long now) {
        HashSet expired = new HashSet();
        for (Object item : this.entries.values()) {
            LaneEntry entry = (LaneEntry) item;
            for (LaneSlot slot : new LaneSlot[]{entry.primary, entry.secondary}) {
                long last = Math.max(slot.startedAt, slot.updatedAt);
                if (slot.state == LaneState.FETCHING && now - last > FETCH_TIMEOUT_MS) {
                    if (slot.path != null) {
                        expired.add(slot.path);
                    }
                    if (slot.handle != null) {
                        slot.handle.close();
                    }
                    slot.state = LaneState.WANTED;
                    slot.path = null;
                    slot.handle = null;
                    slot.retries++;
                    slot.startedAt = 0L;
                    slot.updatedAt = now;
                }
            }
        }
        return expired;
    }

    /** Removes the entries that [filter] matches. */
    public final void prune(Predicate filter) {
        ArrayList released = new ArrayList();
        synchronized (this) {
            Iterator iterator = this.entries.values().iterator();
            while (iterator.hasNext()) {
                Object entry = iterator.next();
                if (filter.test(entry)) {
                    released.add(entry);
                    iterator.remove();
                }
            }
        }
        this.releaseEntries(null, released);
    }

    public final void evict(String path) {
        FileStore store = this.store;
        if (store != null) {
            try {
                store.delete(path);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Asks for the files of [personId]'s cached objects: the request time is queued for the
     * person and every entry of theirs wants its preview again.
     */
    public final synchronized void scheduleFetch(String personId) {
        Object times = this.requestTimes.get(personId);
        if (times == null) {
            times = new CommandQueue();
            this.requestTimes.put(personId, times);
        }
        ((CommandQueue) times).addLast(ElapsedRealtimeRef.ELAPSED_REALTIME.call());
        for (Object item : this.entries.values()) {
            LaneEntry entry = (LaneEntry) item;
            if (entry.ownerId.equals(personId) && entry.primary.state != LaneState.READY) {
                entry.primary.demand = Math.max(entry.primary.demand, 1);
                if (entry.primary.state == LaneState.FAILED) {
                    entry.primary.state = LaneState.WANTED;
                }
            }
        }
    }
}
