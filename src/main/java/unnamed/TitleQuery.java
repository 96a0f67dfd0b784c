package unnamed;

/**
 * Mode 3: sets the title of item itemId in store (a null title removes it) and returns the title
 * it had before.
 */
public final class TitleQuery implements Task {
    public final ContentStore store;
    public final String itemId;
    public final String title;
    public final int mode;

    public TitleQuery(ContentStore store, String itemId, String title, int mode) {
        this.store = store;
        this.itemId = itemId;
        this.title = title;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        return title == null ? store.titles.remove(itemId) : store.titles.put(itemId, title);
    }
}
