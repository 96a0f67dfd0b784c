package unnamed;

public abstract class ScopedValueHolder {
    public static final ThreadLocalVariable LOCAL = new ThreadLocalVariable();

    /** Stores the value for the current thread and returns the previous one; the unset marker removes it. */
    public static ThreadMatcher lookup(ThreadMatcher index) {
        ThreadLocalVariable local = LOCAL;
        Object unset = ThreadLocalStore.j;
        Object previous;
        if (index != unset) {
            ThreadLocalStore map = ThreadLocalStore.a();
            previous = map.d(local.index);
            map.b(local.index, index);
            // UNSET back from the map means no earlier value. Register the variable for removal,
            // and report null instead of the marker.
            if (previous == unset) {
                ThreadLocalVariable.registerOwner(map, local);
                previous = null;
            }
        } else {
            // Clearing only removes the value; nothing new is registered.
            previous = local.remove(ThreadLocalStore.c());
        }
        return (ThreadMatcher) previous;
    }
}
