package unnamed;

/** How a live table's traffic travels; a relay transport is one kind. */
public interface TableTransport {
}
