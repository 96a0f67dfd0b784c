/*
 * Replaces a selector's selectedKeys and publicSelectedKeys fields with one given SelectionKeySet,
 * as a PrivilegedAction whose result is null on success or the exception that stopped it. On Java
 * 9 or later with Unsafe available it writes the fields through their offsets. Before Java 9,
 * without Unsafe, or when an offset comes back as -1, it makes the fields accessible by reflection
 * and sets them.
 */
package unnamed;

import java.lang.reflect.Field;
import java.nio.channels.spi.AbstractSelector;
import java.security.PrivilegedAction;

import sun.misc.Unsafe;

public final class SelectorFieldPatcher implements PrivilegedAction {
    public final Class selectorClass;
    public final AbstractSelector selector;
    public final SelectionKeySet keySet;

    public SelectorFieldPatcher(Class selectorClass, AbstractSelector abstractSelector, SelectionKeySet selectionKeySet) {
        this.selectorClass = selectorClass;
        this.selector = abstractSelector;
        this.keySet = selectionKeySet;
    }

    @Override
    public final Object run() {
        try {
            Class cls = this.selectorClass;
            // Both fields must exist on selectorClass; if either is missing the
            // NoSuchFieldException is returned, not thrown.
            Field declaredField = cls.getDeclaredField("selectedKeys");
            Field declaredField2 = cls.getDeclaredField("publicSelectedKeys");
            // Read for its class initialisation side effect.
            PlatformAccess platform = ByteArrayConstants.platform;
            int i = ByteArrayConfig.javaVersion;
            SelectionKeySet selectionKeySet = this.keySet;
            AbstractSelector abstractSelector = this.selector;
            
            // Before Java 9, or when Unsafe is absent, plain reflection is used directly.
            if (i < 9 || !ByteArrayConstants.hasUnsafe()) {
                // trySetAccessible returns a RuntimeException rather than throwing, and it is
                // handed back as the result.
                RuntimeException trySetAccessible = Errors.trySetAccessible(declaredField, true);
                if (trySetAccessible != null) {
                    return trySetAccessible;
                }
                RuntimeException trySetAccessible2 = Errors.trySetAccessible(declaredField2, true);
                if (trySetAccessible2 != null) {
                    return trySetAccessible2;
                }
                // Both fields end up pointing at the same key set object.
                declaredField.set(abstractSelector, selectionKeySet);
                declaredField2.set(abstractSelector, selectionKeySet);
                return null;
            }
            Unsafe unsafe = ByteArrayConfig.UNSAFE;
            // Unsafe writes skip access checks; an offset of -1 for either field sends the code to
            // the reflective path instead.
            long objectFieldOffset = unsafe.objectFieldOffset(declaredField);
            long objectFieldOffset2 = unsafe.objectFieldOffset(declaredField2);
            if (objectFieldOffset != -1 && objectFieldOffset2 != -1) {
                unsafe.putObject(abstractSelector, objectFieldOffset, selectionKeySet);
                unsafe.putObject(abstractSelector, objectFieldOffset2, selectionKeySet);
                return null;
            }
            RuntimeException trySetAccessible3 = Errors.trySetAccessible(declaredField, true);
            if (trySetAccessible3 != null) {
                return trySetAccessible3;
            }
            RuntimeException trySetAccessible4 = Errors.trySetAccessible(declaredField2, true);
            if (trySetAccessible4 != null) {
                return trySetAccessible4;
            }
            declaredField.set(abstractSelector, selectionKeySet);
            declaredField2.set(abstractSelector, selectionKeySet);
            return null;
        } catch (NoSuchFieldException e) {
            return e;
        } catch (IllegalAccessException e2) {
            // An access failure during set() is also returned as the result.
            return e2;
        }
    }
}
