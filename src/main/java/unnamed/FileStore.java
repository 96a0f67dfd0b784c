package unnamed;

import java.io.File;

/**
 * The lane cache's files for one live table: a private directory whose paths are relative names.
 */
public final class FileStore {
    public final File directory;
    public final LiveTableHandle liveTable;

    public FileStore(File directory, LiveTableHandle liveTable) {
        this.directory = directory;
        this.liveTable = liveTable;
    }

    public final boolean isAvailable() {
        return this.directory.isDirectory() || this.directory.mkdirs();
    }

    public final boolean contains(String path) {
        return fileFor(path).isFile();
    }

    public final void delete(String path) {
        File file = fileFor(path);
        if (file.exists() && !file.delete()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public final FileHandle open(String path) {
        return new FileHandle(fileFor(path));
    }

    private File fileFor(String path) {
        if (path.isEmpty() || path.contains("/") || path.startsWith(".")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return new File(this.directory, path);
    }
}
