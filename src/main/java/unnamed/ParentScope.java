package unnamed;

/** The enclosing scope a relay account scope is opened under; it is closed with the scope. */
public interface ParentScope {
}
