package unnamed;

/**
 * Tells whether the start record of a tenant may still be resolved. Mode 0, used while listing
 * starts to resume, accepts only a tenant with no connection, cleanup or archive record yet. Mode
 * 1, used when a start is confirmed, accepts a tenant that has not moved into cleanup or archive.
 */
public final class IndexHostLookup implements Transform {
    public final IndexHost host;
    public final int mode;

    public IndexHostLookup(IndexHost host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final Object apply(Object value) {
        String tenantId = (String) value;
        Store db = host.db;
        boolean moved = db.contains("cleanup-".concat(tenantId)) || db.contains("archive-".concat(tenantId));
        if (this.mode == 0) {
            return !moved && !db.contains("connection-".concat(tenantId));
        }
        return !moved;
    }
}
