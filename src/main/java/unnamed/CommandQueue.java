package unnamed;

import java.util.ArrayDeque;

/** A first-in first-out queue of values, appended at the end and taken from the front. */
public final class CommandQueue extends ArrayDeque<Object> {
    public CommandQueue() {
    }
}
