package unnamed;

/** Class names for toString output, and the line separator. */
public final class ClassNames {
    public static final String LINE_SEPARATOR = System.lineSeparator();

    private ClassNames() {
    }

    public static String simpleName(Object obj) {
        return obj == null ? "null_object" : simpleName(obj.getClass());
    }

    /** The class name without its package, including the outer class of a nested one. */
    public static String simpleName(Class<?> cls) {
        String name = cls.getName();
        int dot = name.lastIndexOf('.');
        return dot > -1 ? name.substring(dot + 1) : name;
    }

    public static String nameOf(Object obj) {
        return simpleName(obj);
    }
}
