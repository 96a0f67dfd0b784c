package unnamed;

/**
 * What receiving one preview part produced: the detail level, the part number, the id of the
 * stored preview (null when nothing was stored yet) and the flag the stats record for it.
 */
public final class PreviewResult {
    public final ImageDetail detail;
    public final int part;
    public final String id;
    public final boolean partial;

    /** On the serving side (renderPreview): the PREVIEW_GRANT envelope and the part's bytes to send back. */
    public final Pair reply;

    public PreviewResult(ImageDetail detail, int part, String id, boolean partial) {
        this(detail, part, id, partial, null);
    }

    public PreviewResult(ImageDetail detail, int part, String id, boolean partial, Pair reply) {
        this.detail = detail;
        this.part = part;
        this.id = id;
        this.partial = partial;
        this.reply = reply;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreviewResult)) {
            return false;
        }
        PreviewResult that = (PreviewResult) other;
        return detail == that.detail && part == that.part && java.util.Objects.equals(id, that.id) && partial == that.partial;
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(detail, part, id, partial);
    }

    @Override
    public final String toString() {
        return "PreviewResult(detail=" + detail + ", part=" + part + ", id=" + id + ", partial=" + partial + ")";
    }
}
