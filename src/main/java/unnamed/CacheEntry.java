package unnamed;

/**
 * An entry of a cache. In the preview cache it holds the two decoded previews of one described
 * object, thumb and detail; release wipes both.
 */
public class CacheEntry {
    public final ObjectDescription desc;
    public PreviewLevel thumb;
    public PreviewLevel detail;

    public CacheEntry(ObjectDescription desc) {
        this.desc = desc;
    }

    /** Wipes the cached previews and forgets them. */
    public void release() {
        PreviewLevel t = this.thumb;
        PreviewLevel d = this.detail;
        this.thumb = null;
        this.detail = null;
        if (t != null) {
            t.wipe();
        }
        if (d != null && d != t) {
            d.wipe();
        }
    }
}
