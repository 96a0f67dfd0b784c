package unnamed;

/** Uploads an encrypted backup to where it is kept, under the id of the key that sealed it. */
public interface BackupClient {
    Object upload(BackupTarget target, String keyId, byte[] data);
}
