package unnamed;

/** Type of the transport, which its callers only declare, hold and pass on. */
public class RelayEvent {
}
