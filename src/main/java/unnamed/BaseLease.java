package unnamed;

/** The handle of a recycled object: recycle gives the object back to its pool for reuse. */
public interface BaseLease {
    void recycle(Object value);
}
