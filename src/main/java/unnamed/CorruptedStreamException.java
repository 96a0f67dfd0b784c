package unnamed;

import java.io.IOException;

/** An encoded stream whose lengths or structure cannot be right. */
public final class CorruptedStreamException extends IOException {
    public CorruptedStreamException(String message) {
        super(message);
    }
}
