package unnamed;

/**
 * Who an opening on a relay client is made for; the opening's lease keeps it as its link.
 */
public interface RelayDestination {
}
