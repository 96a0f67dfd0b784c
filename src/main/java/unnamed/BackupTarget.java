package unnamed;

/** Where a backup upload goes; the client that uploads knows how to reach it. */
public interface BackupTarget {
}
