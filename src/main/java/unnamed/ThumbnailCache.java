/*
 * Keeps decoded thumbnail and detail previews for up to 16 objects of the attached
 * ThumbnailSession and loads them one object per pass on a thread pool. switchSession attaches or
 * detaches a session and bumps generation, and storeResult compares that value so results computed
 * for an earlier state are wiped instead of stored. loadNextPending reads the session's cards and
 * drops entries outside the first 16. It then loads the first object still missing a preview,
 * decodes both sizes through decodeImage and saves them with storeResult. notifyCompleted reports
 * the descriptions of fully loaded entries back to the session. Shared state is guarded by this
 * object's monitor, and notifyCompleted also holds lock, taking lock before this.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public final class ThumbnailCache {

    // --- Fields ---

    public final ThreadPoolExecutor executor;
    /**
     * Maps ObjectKey(id, digest) to a CacheEntry with thumb and detail slots, in insertion order.
     * storeResult refuses new keys once it holds 16.
     */
    public final LinkedHashMap entryMap;
    /**
     * ObjectKeys whose load failed in the current generation. The loader skips them, and they are
     * cleared on every session attach and on clearCache.
     */
    public final HashSet failedKeys;
    /**
     * Holds object ids rather than ObjectKeys and is matched against pending.id. Listed ids are
     * neither loaded nor stored.
     */
    public final HashSet skippedKeys;

    /**
     * Incremented on each detach, attach and clearCache. Work captures the value and drops its
     * results if it changes.
     */
    public long generation;
    /**
     * True while a loader run is scheduled, so switchSession schedules at most one at a time.
     */
    public boolean executing;
    /**
     * Set when a switch arrives while a run is already executing, instead of scheduling a second
     * run.
     */
    public boolean pendingRerun;
    public ThumbnailSession currentSession;
    public String currentAccountName;
    public Set snapshotKeys;
    /**
     * The last-use time of a detached session. It is null while a session is attached, and
     * evictIfIdle measures the 60000 idle limit from it.
     */
    public Long idleSince;
    public long lastUsedTime;
    /**
     * Counts placeholder results. maxLoadTime keeps the longest successful decode on the
     * elapsed-realtime clock.
     */
    public long missCount;
    public long maxLoadTime;

    /** Provides a lock object for synchronized blocks. */
    public final Object lock;

    /**
     * THUMB comes before DETAIL, so the loader fills previews in that order.
     */
    public static final List<ImageDetail> sizes = ByteArrays.asList(new ImageDetail[]{ImageDetail.THUMB, ImageDetail.DETAIL});

    // --- Constructor ---

    public ThumbnailCache(ThreadPoolExecutor executor, ThrowHelpers throwHelpers) {
        this.executor = executor;
        this.entryMap = new LinkedHashMap();
        this.failedKeys = new HashSet();
        this.skippedKeys = new HashSet();
        // Until the first attach, snapshotKeys is empty, and storeResult discards every result.
        this.snapshotKeys = EmptySet.INSTANCE;
        this.lock = new Object();
    }

    // --- Core decode ---

    public final PreviewLevel decodeImage(ObjectDescription desc, ImageDetail sizeType, byte[] data, long gen) {
        // The decode deadline is the clock reading plus 2000 for THUMB, or plus 3000 for DETAIL.
        long timeoutMs = (sizeType == ImageDetail.THUMB) ? 2000L : 3000L;

        int attempt = 0;
        // At most two attempts are made, and only DeadlineExceededException leads to a retry.
        // After two timeouts a sealed placeholder is returned and counted as a miss.
        while (attempt < 2) {
            long start = ((Number) ElapsedClock.ELAPSED_REALTIME.call()).longValue();
            LevelCheckTask check = new LevelCheckTask(this, gen, start + timeoutMs);

            try {
                try {
                    check.ensureValid();
                    PreviewLevel image = ThrowHelpers.decodeMedia(desc, sizeType, data, check);
                    // A decoded image of the wrong size type, or whose description differs from
                    // the digest, is wiped and replaced with a placeholder.
                    if (image.type != sizeType || !Equality.areEqual(image.description, desc.digest)) {
                        image.wipe();
                        PreviewLevel placeholder = Handle.seal(desc, sizeType);
                        recordResult(null);
                        return placeholder;
                    }
                    long elapsed = ((Number) ElapsedClock.ELAPSED_REALTIME.call()).longValue() - start;
                    recordResult(elapsed);
                    return image;
                } catch (PayloadException e) {
                    // A PayloadException returns null. loadNextPending then ends its pass without
                    // storing anything.
                    return null;
                }
            } catch (DeadlineExceededException e) {
                // retry
            } catch (Throwable th) {
                // Any other failure gives a placeholder at once, without a retry.
                PreviewLevel placeholder = Handle.seal(desc, sizeType);
                recordResult(null);
                return placeholder;
            }
            synchronized (this) {
                attempt++;
            }
        }

        PreviewLevel fallback = Handle.seal(desc, sizeType);
        recordResult(null);
        return fallback;
    }

    // --- Metrics ---

    public final void recordResult(Long elapsed) {
        synchronized (this) {
            // A null elapsed means a miss. For example, timings of 120 and then 80 leave
            // maxLoadTime at 120.
            if (elapsed == null) {
                missCount++;
                return;
            }
            maxLoadTime = Math.max(maxLoadTime, elapsed.longValue());
        }
    }

    // --- Eviction ---

    public final void evictIfIdle(long nowMs) {
        // This method takes no lock of its own and is called inside switchSession's monitor. For
        // example, idleSince 10000 and now 70000 give 60000, which is at least 60000, so the cache
        // is cleared.
        Long since = idleSince;
        if (since != null) {
            long idle = since;
            if (currentSession == null && nowMs - idle >= 60000L) {
                clearCache();
                idleSince = null;
                currentAccountName = null;
            }
        }
    }

    public final void switchSession(ThumbnailSession newSession) {
        ThumbnailSession oldSession;
        ThumbnailSession activeSession;
        long gen;

        synchronized (this) {
            long now = ((Number) ElapsedClock.ELAPSED_REALTIME.call()).longValue();
            // A new session counts only if its stream is open. Otherwise the call acts as a
            // detach.
            activeSession = (newSession != null && newSession.isStreamOpen()) ? newSession : null;
            oldSession = currentSession;
            if (oldSession != null && oldSession.isStreamOpen()) {
                lastUsedTime = now;
            }
            gen = 0L;
            // The same secondary on both sides changes nothing except lastUsedTime. Both locals
            // are nulled, so no listener is swapped and no notify follows.
            if (oldSession != null && activeSession != null
                    && activeSession.secondary == oldSession.secondary) {
                lastUsedTime = now;
                activeSession = null;
                oldSession = null;
            } else {
                if (oldSession != null) {
                    currentSession = null;
                    // The detached session's last-use time starts the idle clock that evictIfIdle
                    // checks.
                    idleSince = Long.valueOf(lastUsedTime);
                    generation++;
                } else {
                    oldSession = null;
                }
                if (activeSession != null) {
                    // Stale previews are evicted first. A different account name then clears
                    // everything, so previews never carry over between accounts.
                    evictIfIdle(now);
                    if (!Equality.areEqual(currentAccountName, (String) activeSession.primary)) {
                        clearCache();
                    }
                    currentAccountName = (String) activeSession.primary;
                    currentSession = activeSession;
                    idleSince = null;
                    lastUsedTime = now;
                    generation++;
                    failedKeys.clear();
                    Set keys = entryMap.keySet();
                    // Only keys already present are accepted by storeResult until the loader
                    // replaces this set with the wanted keys. gen captures the new generation for
                    // the listener.
                    snapshotKeys = ListUtil.toSet(keys);
                    gen = generation;
                } else {
                    activeSession = null;
                }
            }
        }

        // Listeners are swapped outside the monitor, and any exception from the swap is ignored.
        if (oldSession != null) {
            try {
                oldSession.listener = null;
            } catch (Throwable ignored) {
            }
        }

        if (activeSession != null) {
            try {
                StoreListener listener = new StoreListener(this, gen, 3);
                activeSession.listener = listener;
            } catch (Throwable ignored) {
            }
            notifyCompleted();
        }

        // A run is scheduled only if no run is executing; a busy loader gets pendingRerun instead.
        boolean shouldExecute = false;
        synchronized (this) {
            if (currentSession != null) {
                if (executing) {
                    pendingRerun = true;
                } else {
                    executing = true;
                    pendingRerun = false;
                    shouldExecute = true;
                }
            }
        }
        if (shouldExecute) {
            try {
                executor.execute(new ActionRunnable(27, this));
            } catch (RejectedExecutionException ignored) {
                synchronized (this) {
                    executing = false;
                }
            }
        }
    }

    /** Serves the given table session from now on; see switchSession. */
    public final void enqueue(ThumbnailSession session) {
        switchSession(session);
    }

    // --- Callbacks ---

    public final void notifyCompleted() {
        synchronized (lock) {
            ThumbnailSession session;
            ArrayList descriptions;
            // The snapshot is taken under this object's monitor, but setEntries runs while holding
            // only lock, so it is never called while the monitor is held.
            synchronized (this) {
                session = currentSession;
                if (session == null) {
                    return; // return early if session is null
                }
                Iterable values = entryMap.values();

                // Collect entries that have both thumb and detail
                ArrayList complete = new ArrayList();
                for (Object value : values) {
                    CacheEntry entry = (CacheEntry) value;
                    // Only entries with both slots filled are reported. An entry with just a thumb
                    // stays hidden.
                    if (entry.thumb != null && entry.detail != null) {
                        complete.add(entry);
                    }
                }

                descriptions = new ArrayList(CollectionUtil.sizeOrDefault(complete));
                int count = complete.size();
                int index = 0;
                while (index < count) {
                    Object obj = complete.get(index);
                    index++;
                    descriptions.add(((CacheEntry) obj).desc);
                }
            }
            try {
                session.setEntries(descriptions);
            } catch (Throwable ignored) {
            }
        }
    }

    // --- Background loader ---

    public final boolean loadNextPending() {
        ThumbnailSession session;
        long gen;

        synchronized (this) {
            session = currentSession;
            if (session == null) {
                return false;
            }
            // gen marks this pass. Later blocks compare it with generation to detect a switch or a
            // clear made meanwhile.
            gen = generation;
        }

        Iterable expectedKeys;
        try {
            ArrayList cards = session.cards();

            int collectionSize = CollectionUtil.sizeOrDefault(cards);
            ArrayList expected = new ArrayList(collectionSize);

            int counter = 0;
            int limit = cards.size();
            while (counter < limit) {
                Object card = cards.get(counter);
                counter++;
                ObjectDescription desc = ((TableCard) card).objectDescription;
                expected.add(desc);
            }

            // Only the first 16 cards are considered, which matches storeResult's cap of 16
            // entries.
            expectedKeys = ListUtil.take(expected, 16);
        } catch (Exception ignored) {
            // A failure while reading cards ends the pass with false.
            return false;
        }

        // Remove entries that are no longer needed
        ArrayList cleanedEntries = new ArrayList();
        ObjectDescription target = null;

        synchronized (this) {
            if (generation != gen) {
                // The generation changed while the cards were read, so the method returns true
                // without touching the map.
                return true;
            }
            ArrayList objectKeys = new ArrayList(CollectionUtil.sizeOrDefault(expectedKeys));
            for (Object desc : expectedKeys) {
                ObjectDescription objDesc = (ObjectDescription) desc;
                objectKeys.add(new ObjectKey(objDesc.id, objDesc.digest));
            }

            Set cleanSet = ListUtil.toSet(objectKeys);
            // Entries outside the wanted set are removed here and collected, then released after
            // the monitor is left.
            Iterator iter = entryMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (!cleanSet.contains(entry.getKey())) {
                    cleanedEntries.add(entry.getValue());
                    iter.remove();
                }
            }
            // snapshotKeys becomes the wanted set, so storeResult accepts results for any of these
            // 16 keys.
            snapshotKeys = cleanSet;

            // Find next pending object
            for (Object element : expectedKeys) {
                ObjectDescription pending = (ObjectDescription) element;
                ObjectKey pendingKey = new ObjectKey(pending.id, pending.digest);

                // The first object that is not failed, not skipped and not complete is chosen. For
                // cards A, B and C, with A complete and B failed, C is loaded.
                if (failedKeys.contains(pendingKey)) continue;
                if (skippedKeys.contains(pending.id)) continue;

                CacheEntry existing = (CacheEntry) entryMap.get(new ObjectKey(pending.id, pending.digest));
                if (existing != null) {
                    boolean hasThumb = existing.thumb != null;
                    boolean hasDetail = existing.detail != null;
                    if (hasThumb && hasDetail) continue;
                }

                target = pending;
                break;
            }
        }

        // Release removed entries
        int counter = 0;
        int limit = cleanedEntries.size();
        while (counter < limit) {
            Object removed = cleanedEntries.get(counter);
            counter++;
            ((CacheEntry) removed).release();
        }
        // The session is notified whenever entries were removed, even when nothing is loaded next.
        if (!cleanedEntries.isEmpty()) {
            notifyCompleted();
        }

        if (target == null) {
            // false means there was no object left to load.
            return false;
        }

        // Load raw data from store
        byte[] rawData = null;
        try {
            String objectId = target.id;
            LocalObject localObj = session.load(objectId);
            // Bytes are used only when the loaded object's kind equals the target description.
            // Otherwise rawData stays null and placeholders are stored.
            if (localObj.kind.equals(target)) {
                rawData = localObj.bytes.toByteArray();
            }
        } catch (Throwable ex) {
            RejectedOperationException rejectedOp = null;
            if (ex instanceof RejectedOperationException) {
                rejectedOp = (RejectedOperationException) ex;
            }
            ErrorCode3 reason = rejectedOp != null ? rejectedOp.reason : null;
            // An INVALID rejection while the stream is open continues with placeholders. Any other
            // failure marks the key as failed, if the generation is unchanged, and ends the pass.
            if (reason == ErrorCode3.INVALID && session.isStreamOpen()) {
                rawData = null;
            } else {
                synchronized (this) {
                    if (generation == gen) {
                        failedKeys.add(new ObjectKey(target.id, target.digest));
                    }
                }
                return true;
            }
        }

        // Decode both thumb and detail sizes
        try {
            for (ImageDetail variant : sizes) {
                PreviewLevel image;
                synchronized (this) {
                    CacheEntry entry = (CacheEntry) entryMap.get(new ObjectKey(target.id, target.digest));
                    PreviewLevel cached = null;
                    if (entry != null) {
                        if (variant == ImageDetail.THUMB) {
                            cached = entry.thumb;
                        } else {
                            cached = entry.detail;
                        }
                    }
                    image = cached;
                }

                // A size already cached for this key is not decoded again.
                if (image != null) continue;

                if (rawData == null) {
                    image = Handle.seal(target, variant);
                    recordResult(null);
                } else {
                    image = decodeImage(target, variant, rawData, gen);
                    // null comes from a PayloadException and ends the pass without a notify.
                    if (image == null) return true;
                }

                // false means the result was discarded for a stale generation, an unwanted key, a
                // skipped id or the 16-entry cap, and the pass stops.
                if (!storeResult(target, variant, image, gen)) {
                    return true;
                }
            }
        } finally {
            if (rawData != null) {
                // The raw bytes are zeroed on every exit path, including early returns and
                // exceptions.
                Arrays.fill(rawData, 0, rawData.length, (byte) 0);
            }
        }
        notifyCompleted();
        return true;
    }

    // --- Storage ---

    public final boolean storeResult(ObjectDescription digest, ImageDetail sizeType, PreviewLevel image, long gen) {
        PreviewLevel oldImage;

        synchronized (this) {
            ObjectKey key = new ObjectKey(digest.id, digest.digest);
            // A result is discarded when the generation differs, no session is attached or the key
            // is not in snapshotKeys. The image is then wiped here, so callers need not wipe it.
            boolean discard = generation != gen;
            if (!discard && currentSession != null) {
                if (!snapshotKeys.contains(key)) discard = true;
            } else {
                discard = true;
            }

            if (discard) {
                image.wipe();
                return false;
            }
            if (skippedKeys.contains(digest.id)) {
                image.wipe();
                return false;
            }

            CacheEntry existingEntry = (CacheEntry) entryMap.get(key);
            // A new key is refused once 16 entries exist, while existing keys can still be
            // updated.
            if (existingEntry == null && entryMap.size() >= 16) {
                image.wipe();
                return false;
            }

            CacheEntry entry = (CacheEntry) entryMap.get(key);
            if (entry == null) {
                entry = new CacheEntry(digest);
                entryMap.put(key, entry);
            }

            if (sizeType == ImageDetail.THUMB) {
                oldImage = entry.thumb;
            } else {
                oldImage = entry.detail;
            }

            if (sizeType == ImageDetail.THUMB) {
                entry.thumb = image;
            } else {
                entry.detail = image;
            }
        }

        // A replaced image is wiped outside the monitor, unless it is the same object that was
        // just stored.
        if (oldImage != null && oldImage != image) {
            oldImage.wipe();
        }
        return true;
    }

    // --- Cache clear ---

    public final void clearCache() {
        // Callers in this class invoke this only inside switchSession's monitor, since it takes no
        // lock itself. Bumping generation invalidates any decode in flight.
        Iterator iter = MapUtil.valuesIterator(entryMap);
        while (iter.hasNext()) {
            Object boxed = iter.next();
            ((CacheEntry) boxed).release();
        }
        entryMap.clear();
        failedKeys.clear();
        skippedKeys.clear();
        snapshotKeys = EmptySet.INSTANCE;
        generation++;
    }
}
