package unnamed;

/** An object with a reference count: it is freed when the count reaches zero; touch records where it was last used. */
public interface RefCounted {
    int refCount();

    RefCounted retain(int increment);

    RefCounted touch();

    RefCounted touch(Object hint);

    boolean release();
}
