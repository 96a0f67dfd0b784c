package unnamed;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The relay transport's diagnostic trail: short event lines with no names, keys or content. The
 * most recent lines are kept for a diagnostics report and also go to the debug log.
 */
public final class DebugLog {
    public static final DebugLog INSTANCE = new DebugLog();
    public static final DebugLog instance = INSTANCE;
    private static final int CAPACITY = 64;

    private final ArrayDeque lines = new ArrayDeque(CAPACITY);

    private DebugLog() {
    }

    public final void log(String line) {
        synchronized (this.lines) {
            if (this.lines.size() == CAPACITY) {
                this.lines.removeFirst();
            }
            this.lines.addLast(line);
        }
        Log.d("DraraNex", line);
    }

    public final void record(String line) {
        log(line);
    }

    public final void write(String line) {
        log(line);
    }

    public final List recent() {
        synchronized (this.lines) {
            return new ArrayList(this.lines);
        }
    }

    /** An error's class name, cut to 64 letters, digits and underscores; never its message. */
    public static String describeError(Object error) {
        if (error == null) {
            return "null";
        }
        String name = error.getClass().getSimpleName();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length() && builder.length() < 64; i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                builder.append(c);
            }
        }
        return builder.length() > 0 ? builder.toString() : "Error";
    }
}
