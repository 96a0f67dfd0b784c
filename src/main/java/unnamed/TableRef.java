package unnamed;

/**
 * A social table as a pending action names it: the table's id (its circle).
 */
public final class TableRef {
    public final String id;

    public TableRef(String id) {
        this.id = id;
    }

    @Override
    public final String toString() {
        return "TableRef(" + id + ")";
    }
}
