package unnamed;

/**
 * Mode 16: whether the gallery a thumbnail load belongs to is still open, so a retry may still run.
 */
public final class TaggedAction implements Task {
    public final int mode;
    public final Gallery gallery;

    public TaggedAction(int mode, Gallery gallery) {
        this.mode = mode;
        this.gallery = gallery;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(!this.gallery.closed);
    }
}
