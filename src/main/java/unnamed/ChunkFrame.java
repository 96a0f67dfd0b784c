package unnamed;

import java.util.Arrays;

/**
 * A notice write's outcome, queued for the notify router: which notice generation, record key and
 * attempt sequence it answers, whether the relay accepted it (with the reply digest, when there
 * is one) or the write failed. The digest is wiped when the frame is cancelled or released.
 */
public final class ChunkFrame {
    public final long generation;
    public final String key;
    public final long sequence;
    public final boolean accepted;
    public final byte[] digest;
    public final boolean aborted;

    public ChunkFrame(long generation, String key, long sequence, boolean accepted, byte[] digest, boolean aborted) {
        this.generation = generation;
        this.key = key;
        this.sequence = sequence;
        this.accepted = accepted;
        this.digest = digest;
        this.aborted = aborted;
    }

    /** Dropped unread: the digest is wiped. */
    public void cancel() {
        this.release();
    }

    /** Done with: the digest is wiped. */
    public void release() {
        if (this.digest != null) {
            Arrays.fill(this.digest, (byte) 0);
        }
    }
}
