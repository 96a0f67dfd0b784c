package unnamed;

/** A card and the post-it stuck on it, kept so the post-it can be refreshed when the card's notes change. */
public final class PostItBinding {
    public final TableCard slot;
    public final PostItView view;

    public PostItBinding(TableCard slot, PostItView view) {
        this.slot = slot;
        this.view = view;
    }
}
