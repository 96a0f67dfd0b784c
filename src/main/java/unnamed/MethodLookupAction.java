package unnamed;

import java.security.PrivilegedExceptionAction;

/** Privileged check that a class declares a public method with the given name and parameter types. */
public final class MethodLookupAction implements PrivilegedExceptionAction<Boolean> {
    public final Class clazz;
    public final String methodName;
    public final Class[] parameterTypes;

    public MethodLookupAction(Class clazz, String methodName, Class[] parameterTypes) {
        this.clazz = clazz;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    @Override
    public final Boolean run() {
        try {
            this.clazz.getMethod(this.methodName, this.parameterTypes);
            return Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            ReflectionUtil.LOGGER.debug("Method not found: " + this.methodName, e);
            return Boolean.FALSE;
        }
    }
}
