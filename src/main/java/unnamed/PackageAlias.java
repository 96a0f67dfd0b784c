package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Kotlin's readBytes: everything left in the stream. */
public final class PackageAlias {
    private PackageAlias() {
    }

    public static byte[] readAllBytes(InputStream input) {
        try {
            return input.readAllBytes();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
