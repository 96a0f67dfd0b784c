package unnamed;

/**
 * One member of a table: the member id, the serial of the key it joined with and whether it is
 * still active.
 */
public final class TableMember {
    public final String id;
    public final long serial;
    public final TableMemberStatus status;

    public TableMember(String id, long serial, TableMemberStatus status) {
        this.id = id;
        this.serial = serial;
        this.status = status;
    }
}
