package unnamed;

/**
 * The object a recycler handle of any kind other than the pooled buffers (7 to 13) makes: a plain
 * pooled entry that remembers the handle it goes back to.
 */
public final class DefaultKindComponent {
    public final ValueObserver handle;

    public DefaultKindComponent(ValueObserver handle) {
        this.handle = handle;
    }
}
