package unnamed;

/** Field offsets of the ring queues' index fields. */
public final class UnsafeHolder {
    private UnsafeHolder() {
    }

    public static long fieldOffset(Class clazz, String fieldName) {
        return UnsafeAccess.fieldOffset(clazz, fieldName);
    }
}
