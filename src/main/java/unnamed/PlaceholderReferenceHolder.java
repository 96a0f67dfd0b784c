package unnamed;

/** Interface of the transport, which its callers only declare, hold and pass on. */
public interface PlaceholderReferenceHolder {
}
