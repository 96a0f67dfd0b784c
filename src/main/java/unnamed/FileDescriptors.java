package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/** Reads a document whole through its open file descriptor. */
public final class FileDescriptors {
    private FileDescriptors() {
    }

    /** Every byte from the descriptor's current position to the end; the caller closes the descriptor. */
    public static byte[] readAll(ParcelFileDescriptor descriptor) throws IOException {
        return new FileInputStream(descriptor.getFileDescriptor()).readAllBytes();
    }
}
