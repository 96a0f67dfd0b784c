package unnamed;

import java.io.IOException;

/** A failure to load a parsed object's contents. */
public class ContentException extends IOException {
}
