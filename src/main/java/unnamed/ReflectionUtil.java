/*
 * Reports whether MethodLookupAction finds the named method with the given parameter types. The
 * lookup runs inside AccessController.doPrivileged and its Boolean result is unboxed.
 */
package unnamed;

import java.security.AccessController;
import java.security.PrivilegedActionException;

public abstract class ReflectionUtil {
   public static final ClassLogger LOGGER = LogRegistry.forName(ReflectionUtil.class.getName());
   public static final SharedLock lock = new SharedLock(1);

   public static boolean isMethodPresent(Class clazz, String methodName, Class... parameterTypes) throws PrivilegedActionException {
      return (Boolean) AccessController.doPrivileged(new MethodLookupAction(clazz, methodName, parameterTypes));
   }
}
