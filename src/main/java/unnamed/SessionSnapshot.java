/*
 * Captures a session's table, generation and secret at creation, and isCurrent later tells whether
 * the owner still matches that capture.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class SessionSnapshot {

    public final AppSession owner;

    public final LiveTableHandle cacheKey;

    public final ControlSocialLiveBackend handle;

    public final String name;

    public final SharedSecret config;

    public final Task alive;

    public final long generation;

    public final byte[] salt;

    public final IdTag tag;

    public final AtomicLong readCount = new AtomicLong(0);

    public final AtomicLong writeCount = new AtomicLong(0);

    public final AtomicBoolean closed = new AtomicBoolean(false);

    public SessionSnapshot(
            AppSession owner,
            LiveTableHandle cacheKey,
            ControlSocialLiveBackend handle,
            String name,
            SharedSecret config
    ) {
        // A null cacheKey fails before any field is set or the owner is queried.
        if (cacheKey == null) {
            throw null;
        }
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.handle = handle;
        this.name = name;
        this.config = config;
        // The alive task and the generation are fixed here, and isCurrent compares the owner
        // against these values.
        this.alive = owner.aliveCheck(cacheKey.table.id);
        this.generation = owner.generationCounter.get();
        this.salt = config.getSecret();
        this.tag = new IdTag(name);
    }

    public final boolean isCurrent() {
        // The checks run in order and all must hold, so the alive and identity tasks run only
        // after the checks before them pass; both generationCounter and currentGeneration must
        // equal the captured generation, and the owner's name map must point to this exact
        // instance.
        return this.owner.isRunning() &&
                ((Boolean) this.alive.call()).booleanValue() &&
                this.owner.generationCounter.get() == this.generation &&
                this.owner.currentGeneration == this.generation &&
                this.owner.liveTable == this.cacheKey &&
                this.cacheKey.isOpen() &&
                this.owner.snapshotsByName.get(this.name) == this &&
                ((Boolean) this.config.identity.call()).booleanValue();
    }
}
