package unnamed;

/** A switch read on demand: get() answers whether it is on (a Boolean). */
public interface Flag extends Task {
}
