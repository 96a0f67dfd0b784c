package unnamed;

public abstract class ScopedValueHolder {
    public static final ThreadLocalVariable LOCAL = new ThreadLocalVariable();

    /** Stores the value for the current thread and returns the previous one; the unset marker removes it. */
    public static ThreadMatcher lookup(ThreadMatcher index) {
        ThreadLocalVariable local = LOCAL;
        Object unset = IndexedThreadLocalMap.UNSET;
        Object previous;
        if (index != unset) {
            IndexedThreadLocalMap map = IndexedThreadLocalMap.current();
            previous = map.setIndexed(local.index, index);
            // UNSET back from the map means no earlier value. Register the variable for removal,
            // and report null instead of the marker.
            if (previous == unset) {
                ThreadLocalVariable.registerForRemoval(map, local);
                previous = null;
            }
        } else {
            // Clearing only removes the value; nothing new is registered.
            previous = local.removeFrom(IndexedThreadLocalMap.currentIfSet());
        }
        return (ThreadMatcher) previous;
    }
}
