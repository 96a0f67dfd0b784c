package unnamed;

import android.os.SystemClock;

/**
 * Lets one tap through and swallows the repeats that follow it within a short window, so a
 * double tap on a card or a dialog button runs its action once.
 */
public final class TapGuard implements TapHandler {
    public static final long WINDOW_MS = 500L;
    public final Object subject;
    public final Object owner;
    public final int mode;
    public long lastTapAt = Long.MIN_VALUE;

    public TapGuard(Object subject, Object owner, int mode) {
        this.subject = subject;
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final synchronized boolean allow() {
        long now = SystemClock.uptimeMillis();
        if (lastTapAt != Long.MIN_VALUE && now - lastTapAt < WINDOW_MS) {
            return false;
        }
        lastTapAt = now;
        return true;
    }
}
