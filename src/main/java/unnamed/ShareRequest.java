package unnamed;

/**
 * One preview load of a sheet, holding one of its guard's permits. The render task hands its
 * result over through media while the request still awaits it; closing gives the permit back.
 */
public final class ShareRequest {
    public final MediaGuard guard;
    public boolean awaiting = true;
    public boolean ready = true;
    public RenderedMedia media;

    public ShareRequest(MediaGuard guard) {
        this.guard = guard;
    }

    /** Gives the permit back; a result that arrives later goes to the guard's queue. */
    public final void close() {
        synchronized (guard) {
            awaiting = false;
            ready = false;
            guard.permits.remove(this);
        }
    }

    /** Closes the request and releases a result it already holds. */
    public final void cancel() {
        RenderedMedia held;
        synchronized (guard) {
            held = media;
            media = null;
        }
        close();
        if (held != null) {
            guard.queue.offer(held);
        }
    }
}
