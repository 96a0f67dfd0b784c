package unnamed;

/** The id a meeting preview goes by: the hex SHA-256 of its start key. */
public final class PreviewIds {
    private PreviewIds() {
    }

    public static String idOf(PendingPreview pending) {
        return Utils.toHex(SocialValidation.sha256(pending.startKey));
    }
}
