package unnamed;

/** What a curve keeps for a point after a precomputation, as one of its precomputed states. */
public interface InspectableByteOption extends Flags {
}
