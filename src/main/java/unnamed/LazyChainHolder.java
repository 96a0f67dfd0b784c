/*
 * Picks the editorial bundle to use and keeps it in resolved once chosen. resolve parses the bytes
 * from primarySource and from fallbackSource, and takes the fallback only when its version is
 * higher. refreshInBackground gates refresh on a once-per-instance flag and the last attempt time
 * read from extraSource. refresh replaces resolved with a newer bundle under the same lock that
 * resolve holds.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LazyChainHolder
{
    /**
     * Null until resolve first runs; volatile, so a reader outside the lock sees the snapshot set
     * by resolve or refresh.
     */
    public volatile EditorialSnapshot resolved;
    public final EditorialInfoSource primarySource;
    public final EditorialInfoSource fallbackSource;
    public final TaskDispatcher primaryParser;
    public final EditorialInfoSource extraSource;
    public final TaskDispatcher secondaryParser;
    public final TaskSupplier config;
    public final TaskDispatcher tertiaryParser;
    /**
     * Set once by compareAndSet, so a second call on the same instance returns at once, even when
     * the first call skipped the fetch.
     */
    public final AtomicBoolean started;
    public final CurrentTimeMillisFunction clock;

    public LazyChainHolder(final EditorialInfoSource primarySource, final EditorialInfoSource fallbackSource, final TaskDispatcher primaryParser, final EditorialInfoSource extraSource, final TaskDispatcher secondaryParser, final TaskSupplier config, final TaskDispatcher tertiaryParser) {
        final CurrentTimeMillisFunction clock = CurrentTimeMillisFunction.INSTANCE;
        this.primarySource = primarySource;
        this.fallbackSource = fallbackSource;
        this.primaryParser = primaryParser;
        this.extraSource = extraSource;
        this.secondaryParser = secondaryParser;
        this.config = config;
        this.tertiaryParser = tertiaryParser;
        this.started = new AtomicBoolean(false);
        this.clock = clock;
    }

    /** Fetch attempts are at least a day apart. */
    public static final long ATTEMPT_INTERVAL_MS = 86400000L;

    /**
     * Starts one fetch of the info document in the background, at most once per process and not
     * within a day of the last attempt, whose time is stored before the fetch starts.
     */
    public final void refreshInBackground() {
        if (!this.started.compareAndSet(false, true)) {
            return;
        }
        // extraSource yields the last attempt time, and secondaryParser stores the new one.
        final long now = (Long) this.clock.get();
        final long last = (Long) this.extraSource.get();
        // Skips only when the last attempt is not in the future and is under a day old. For
        // example, last 1000 and now 5000 skip, while a last value ahead of now, as after a clock
        // change, lets the fetch go ahead.
        if (last <= now && now - last < ATTEMPT_INTERVAL_MS) {
            return;
        }
        this.secondaryParser.invoke(now);
        // The fetch itself is handed to tertiaryParser.
        this.tertiaryParser.invoke(new ActionRunnable(29, this));
    }

    /**
     * Fetches the info document. A bundle that parses and is newer than the one resolved is cached
     * and resolved from then on; any failure keeps the pages as they are.
     */
    public final void refresh() {
        try {
            final byte[] bytes = (byte[]) this.config.get();
            final ParsedBundle fetched = EditorialParser.parse(bytes);
            synchronized (this) {
                // resolve is synchronized on this same object, so the reentrant call makes sure a
                // baseline exists before comparing; a bundle with an equal version is not swapped
                // in.
                if (fetched.version > this.resolve().content.version) {
                    // The raw bytes go to primaryParser before the swap.
                    this.primaryParser.invoke(bytes);
                    this.resolved = new EditorialSnapshot(fetched, true);
                }
            }
        } catch (final Exception ignored) {
        }
    }

    public final synchronized EditorialSnapshot resolve() {
        final EditorialSnapshot resolved = this.resolved;
        if (resolved != null) {
            return resolved;
        }
        final List entries = EditorialParser.pageIds;
        // Parse failures here are not caught, so a bad primary bundle makes resolve throw, unlike
        // the fallback below.
        final ParsedBundle parse = EditorialParser.parse((byte[])this.primarySource.get());
        ParsedBundle parsedBundle = null;
        Object value;
        try {
            // Null bytes, or any failure reading or parsing the fallback, leave no candidate.
            final byte[] bytes = (byte[])this.fallbackSource.get();
            if (bytes != null) {
                value = EditorialParser.parse(bytes);
            }
            else {
                value = null;
            }
        }
        catch (final Throwable t) {
            value = new Failure(t);
        }
        if (value instanceof Failure) {
            value = null;
        }
        final ParsedBundle candidate = (ParsedBundle)value;
        if (candidate != null) {
            // Only a strictly higher version wins: primary 3 with fallback 4 chooses the fallback
            // and marks the snapshot true, while fallback 3 keeps the primary and marks it false.
            if (candidate.version > parse.version) {
                parsedBundle = candidate;
            }
        }
        ParsedBundle chosen;
        if (parsedBundle != null) {
            chosen = parsedBundle;
        }
        else {
            chosen = parse;
        }
        final EditorialSnapshot snapshot = new EditorialSnapshot(chosen, parsedBundle != null);
        this.resolved = snapshot;
        return snapshot;
    }
}
