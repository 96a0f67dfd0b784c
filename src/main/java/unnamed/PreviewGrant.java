package unnamed;

/**
 * A preview budget the live dispatcher's limiter grants for one PREVIEW request. The limiter
 * sets closed, under the grant's lock, once the budget is withdrawn; a closed grant renders
 * nothing.
 */
public final class PreviewGrant {
    public boolean closed;
    /** The preview tier the budget is granted for, which renderPreview serves. */
    public final PreviewSource source;

    public PreviewGrant(PreviewSource source) {
        this.source = source;
    }
}
