/*
 * Obtains sun.misc.Unsafe once in the static initializer, first through its theUnsafe field and
 * otherwise through its private constructor. The instance is exposed under two names, and
 * fieldOffset turns a declared field name into an offset.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import sun.misc.Unsafe;

public abstract class UnsafeAccess {
    public static final Unsafe unsafe;
    public static final Unsafe UNSAFE;

    static {
        Class<Long> longType = long.class;
        Unsafe unsafeInstance;
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            unsafeInstance = (Unsafe) theUnsafe.get(null);
        } catch (Exception e) {
            try {
                Constructor<Unsafe> declaredConstructor = Unsafe.class.getDeclaredConstructor();
                declaredConstructor.setAccessible(true);
                unsafeInstance = declaredConstructor.newInstance();
            } catch (Exception fallbackError) {
                // If both ways fail, class initialization fails with this exception.
                throw new RuntimeException(fallbackError);
            }
        }
        unsafe = unsafeInstance;
        UNSAFE = unsafeInstance;
        // These lookups only probe for the methods; the results are discarded, and failures do not
        // stop initialization.
        try {
            Unsafe.class.getMethod("getAndSetObject", Object.class, longType, Object.class);
        } catch (Exception ignored) {
        }
        try {
            Unsafe.class.getMethod("getAndAddLong", Object.class, longType, longType);
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up a field declared on the given class itself; a missing name is wrapped in
     * RuntimeException.
     */
    public static long fieldOffset(Class clazz, String fieldName) {
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
            return unsafe.objectFieldOffset(field);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
