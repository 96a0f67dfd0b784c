package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** An open use of one file in the lane store; closing it (once) lets the file be deleted. */
public final class FileHandle implements AutoCloseable {
    public final File file;
    private final AtomicBoolean released = new AtomicBoolean(false);

    public FileHandle(File file) {
        this.file = file;
    }

    public final boolean isReleased() {
        return this.released.get();
    }

    @Override
    public final void close() {
        this.released.set(true);
    }
}
