package unnamed;

/** A queue that counts its elements and its producer and consumer positions. */
public interface Counted extends Counters {
}
