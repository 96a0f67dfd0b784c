package unnamed;

/**
 * An object with a reference count: it is freed when the count reaches zero; touch records where it
 * was last used. Touchable names the same call count (refCount).
 */
public interface RefCounted extends Touchable {
    int refCount();

    RefCounted retain(int increment);

    RefCounted touch();

    RefCounted touch(Object hint);

    boolean release();
}
