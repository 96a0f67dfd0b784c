/*
 * Checks by reflection whether a given Unsafe instance has the methods the caller needs. As a
 * PrivilegedAction, it can be run through AccessController.doPrivileged. Mode 0 looks for
 * copyMemory and, on newer platform versions, a longer list of memory methods, then tries a small
 * native allocation. Any other mode looks only for storeFence. Failures are returned as objects
 * rather than thrown.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedAction;

import sun.misc.Unsafe;

public final class UnsafeCapabilityProbe implements PrivilegedAction {
    public final int mode;
    public final Unsafe unsafe;

    public UnsafeCapabilityProbe(Unsafe unsafe, int i) {
        this.mode = i;
        this.unsafe = unsafe;
    }

    // Returns the failure, or null when the probed Unsafe methods are present.
    @Override
    public final Object run() {
        // Only 0 selects the memory probe; every other value runs the storeFence check.
        switch (mode) {
            case 0:
                try {
                    Class<?> unsafeClass = unsafe.getClass();
                    Class<Long> longType = long.class;
                    // Checked on every platform version: copyMemory(Object, long, Object, long,
                    // long).
                    unsafeClass.getDeclaredMethod("copyMemory", Object.class, longType, Object.class, longType, longType);
                    // Uses a strict threshold, while the allocation below uses >=. At version 23
                    // the method list is skipped but the allocation still runs; at 24 both run; at
                    // 22 only copyMemory is checked.
                    if (ByteArrayConfig.platformVersion > 23) {
                        unsafeClass.getDeclaredMethod("objectFieldOffset", Field.class);
                        unsafeClass.getDeclaredMethod("staticFieldOffset", Field.class);
                        unsafeClass.getDeclaredMethod("staticFieldBase", Field.class);
                        unsafeClass.getDeclaredMethod("arrayBaseOffset", Class.class);
                        unsafeClass.getDeclaredMethod("arrayIndexScale", Class.class);
                        unsafeClass.getDeclaredMethod("allocateMemory", longType);
                        unsafeClass.getDeclaredMethod("reallocateMemory", longType, longType);
                        unsafeClass.getDeclaredMethod("freeMemory", longType);
                        unsafeClass.getDeclaredMethod("setMemory", longType, longType, Byte.TYPE);
                        unsafeClass.getDeclaredMethod("setMemory", Object.class, longType, longType, Byte.TYPE);
                        unsafeClass.getDeclaredMethod("getBoolean", Object.class, longType);
                        unsafeClass.getDeclaredMethod("getByte", longType);
                        unsafeClass.getDeclaredMethod("getByte", Object.class, longType);
                        unsafeClass.getDeclaredMethod("getInt", longType);
                        unsafeClass.getDeclaredMethod("getInt", Object.class, longType);
                        unsafeClass.getDeclaredMethod("getLong", longType);
                        unsafeClass.getDeclaredMethod("getLong", Object.class, longType);
                        unsafeClass.getDeclaredMethod("putByte", longType, Byte.TYPE);
                        unsafeClass.getDeclaredMethod("putByte", Object.class, longType, Byte.TYPE);
                        Class<?> intType = Integer.TYPE;
                        unsafeClass.getDeclaredMethod("putInt", longType, intType);
                        unsafeClass.getDeclaredMethod("putInt", Object.class, longType, intType);
                        unsafeClass.getDeclaredMethod("putLong", longType, longType);
                        unsafeClass.getDeclaredMethod("putLong", Object.class, longType, longType);
                        unsafeClass.getDeclaredMethod("addressSize");
                    }
                    if (ByteArrayConfig.platformVersion >= 23) {
                        // Writes 8 bytes into native memory and frees them, so a working allocator
                        // leaves nothing behind.
                        long allocateMemory = unsafe.allocateMemory(8L);
                        unsafe.putLong(allocateMemory, 42L);
                        unsafe.freeMemory(allocateMemory);
                        return null;
                    }
                    return null;
                } catch (UnsupportedOperationException | NoSuchMethodException | SecurityException th) {
                    return th;
                }
            default:
                try {
                    // Any mode other than 0 only needs storeFence to exist.
                    unsafe.getClass().getDeclaredMethod("storeFence");
                    return null;
                } catch (NoSuchMethodException | SecurityException th2) {
                    return th2;
                }
        }
    }
}
