package unnamed;

import java.io.IOException;

/** A failure to load a parsed object's contents. */
public class ContentException extends IOException {
    public ContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
