package unnamed;

/** The work of a named table request, run on the table controller's scheduler. */
public interface RequestCallback extends Supplier {
}
