package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** A Long that may be unset (null): the table session id in use, or the expiry it was offered with. */
public final class LongRef extends AtomicReference<Long> {
    public final Long current() {
        return get();
    }

    public final Long value() {
        return get();
    }

    public final boolean matchesSession(long id) {
        return matches(id);
    }

    public final boolean matches(long id) {
        Long current = get();
        return current != null && current == id;
    }
}
