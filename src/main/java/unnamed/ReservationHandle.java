/*
 * Represents one handle registered with a Connection2 manager under handleId. The constructor
 * reads a key from the manager's key source and requires it to be 32 bytes with at least one
 * nonzero byte. It keeps only a string derived from that key in keyHash and zero-fills the key
 * array on both success and failure, then reads the manager's clock into maxAge and epoch.
 * isUsable combines manager and handle flags with the guard and the manager's handle map,
 * buildToken depends on it, and release gives back the handle's slot in the manager's open count
 * once.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReservationHandle {

    public boolean released;
    public boolean registered;
    public String label;
    public byte[] keyBytes;
    public boolean ready;
    public long df;
    public long deadline;
    public long peakBytes;
    public long lastUsedAt;
    public int retries;
    public TlsRecordCipher stream;
    public byte[] iv;
    public byte[] sessionKey;
    public String token;
    public final Connection2 manager;
    public final String handleId;
    public final ControlSession policy;
    public final TokenGate guard;
    public final AtomicBoolean valid;
    public final AtomicBoolean held;
    public final AtomicBoolean closed;
    public final String keyHash;
    public final long maxAge;
    public final LinkedHashMap pending;
    public final AtomicInteger activeCount;
    public final ConcurrentHashMap cache;
    public volatile long epoch;
    public final ConcurrentHashMap metadata;
    public final LinkedHashSet seenKeys;

    public ReservationHandle(Connection2 manager, String handleId, ControlSession policy, TokenGate guard) {
        this.manager = manager;
        this.handleId = handleId;
        this.policy = policy;
        this.guard = guard;
        this.valid = new AtomicBoolean(true);
        // held starts true, so the first release call is the one that decrements the manager's
        // open-handle count.
        this.held = new AtomicBoolean(true);
        this.closed = new AtomicBoolean(false);
        byte[] keyCopy = (byte[]) manager.keySource.get();
        String keyHashString;
        // The key must be 32 bytes long and not all zero.
        checked: {
            try {
                if (keyCopy.length == 32) {
                    // The first nonzero byte ends the scan and accepts the key; an all-zero key,
                    // or one of another length, falls through to the exception below.
                    for (byte b : keyCopy) {
                        if (b != (byte) 0) {
                            Set allKeys = Connection2.knownKeys;
                            keyHashString = ByteArrays.joinToString(keyCopy, new Digester(19));
                            break checked;
                        }
                    }
                }
                throw new IllegalArgumentException("Failed requirement.");
            } catch (Throwable e) {
                ByteArrays.wipe(keyCopy);
                throw e;
            }
        }
        // On the success path the bytes are zero-filled here, so the key itself is not kept on the
        // handle.
        Arrays.fill(keyCopy, 0, keyCopy.length, (byte) 0);
        this.keyHash = keyHashString;
        // The clock is read twice, so maxAge and epoch can differ if it advances between the two
        // calls.
        this.maxAge = ((Number) manager.clock.get()).longValue();
        this.pending = new LinkedHashMap();
        this.activeCount = new AtomicInteger();
        this.cache = new ConcurrentHashMap();
        this.epoch = ((Number) manager.clock.get()).longValue();
        this.metadata = new ConcurrentHashMap();
        this.seenKeys = new LinkedHashSet();
    }

    public final SharedSecret buildToken() {
        Set allKeys = Connection2.knownKeys;
        // A token is issued only while the handle is usable and ready and keyBytes is set;
        // otherwise a REVOKED failure or an illegal-state error is raised.
        if ((this.isUsable() && this.ready ? 1 : 0) != 0) {
            byte[] keyBytes = this.keyBytes;
            if (keyBytes != null) {
                DelegatingSupplier isRegistered = new DelegatingSupplier(0, this,
                        ReservationHandle.class, "allowed", "allowed()Z", 10);
                return new SharedSecret(isRegistered, keyBytes);
            } else {
                ThrowHelpers.throwIllegalState("Required value was null.");
                return null;
            }
        } else {
            Failures.raise(CloseReason.REVOKED);
            throw null;
        }
    }

    public final boolean isUsable() {
        Connection2 manager = this.manager;
        // The identity check against the handle map means a handle replaced under the same id
        // stops being usable even while all flags are still set.
        return manager.active.get() && this.valid.get() && (Boolean) manager.enabled.get() && this.guard.isReady() && manager.handles.get(this.handleId) == this;
    }

    public final void release() {
        // compareAndSet lets repeated or concurrent calls decrement openHandles at most once.
        if (this.held.compareAndSet(true, false)) {
            this.manager.openHandles.decrementAndGet();
        }
    }
}
