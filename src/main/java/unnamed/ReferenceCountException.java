package unnamed;

/** Thrown when a reference count would go below one or overflow. */
public class ReferenceCountException extends IllegalStateException {
    public ReferenceCountException(int refCount, int increment) {
        super("refCnt: " + refCount + ", " + (increment > 0 ? "increment: " + increment : "decrement: " + -increment));
    }
}
