package unnamed;

/** How backups are made: the key they are sealed with. */
public final class BackupConfig {
    public final KeyRef key;

    public BackupConfig(KeyRef key) {
        this.key = key;
    }
}
