package unnamed;

import java.util.NoSuchElementException;

/** A search that found nothing. */
public final class LookupErrors {
    private LookupErrors() {
    }

    public static void notFound(String message) {
        throw new NoSuchElementException(message);
    }
}
