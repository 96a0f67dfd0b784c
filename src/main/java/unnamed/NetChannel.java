package unnamed;

/** A channel over a network socket. */
public interface NetChannel extends Channel {
}
