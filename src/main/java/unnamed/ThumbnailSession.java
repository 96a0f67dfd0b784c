package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The table session the thumbnail cache works for: the account it belongs to and the live table
 * whose things it previews. The cache reads the table's catalog and objects through it, and hands
 * back the things whose two previews are ready.
 */
public final class ThumbnailSession {
    /** The account name; a different one makes the cache start empty. */
    public final String primary;
    /** The live table whose things are previewed. */
    public final LiveTableHandle secondary;
    /** Told when the table's content changes, so the cache loads again; set by the cache. */
    public volatile StoreListener listener;
    /** The things that now have both a thumb and a detail preview. */
    public volatile List entries = Collections.emptyList();
    /**
     * The keys ("owner:id") of the things the table holds locally, as the table screen's loader
     * looks them up; kept current each time the catalog is read. May be null.
     */
    public final Set localKeys;

    public ThumbnailSession(String accountName, LiveTableHandle table, Set localKeys) {
        this.primary = accountName;
        this.secondary = table;
        this.localKeys = localKeys;
    }

    public final boolean isStreamOpen() {
        return secondary.isOpen();
    }

    /** The table's catalog, one card per thing, in the catalog's order. */
    public final ArrayList cards() {
        ArrayList cards = new ArrayList();
        Set keys = new LinkedHashSet();
        for (Object item : secondary.resources.getSource().session().listCatalog()) {
            CatalogEntry entry = (CatalogEntry) item;
            cards.add(new TableCard(entry.object, entry.shown, entry.commentCount, entry.reserved, entry.audience));
            keys.add(entry.object.owner + ":" + entry.object.id);
        }
        if (localKeys != null && secondary.isOpen()) {
            localKeys.retainAll(keys);
            localKeys.addAll(keys);
        }
        return cards;
    }

    /** The stored bytes of one thing of the table. */
    public final LocalObject load(String objectId) {
        return secondary.resources.getSource().session().loadLocalObject(objectId);
    }

    public final void setEntries(ArrayList descriptions) {
        this.entries = Collections.unmodifiableList(new ArrayList(descriptions));
    }

    /** Tells the listener, if any, that the table's content changed. */
    public final void contentChanged() {
        StoreListener current = this.listener;
        if (current != null) {
            current.run();
        }
    }
}
