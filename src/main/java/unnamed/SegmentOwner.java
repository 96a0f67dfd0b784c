package unnamed;

/** The owner of a sync segment: check tells whether the owner still accepts the segment. */
public interface SegmentOwner {
    boolean check();
}
