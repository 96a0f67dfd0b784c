package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Leak-report settings: the methods left out of recorded access traces, as "class.method". */
public final class LeakDetector {
    public static final Set<String> exclusions = Collections.synchronizedSet(new HashSet<>());

    private LeakDetector() {
    }

    /** Leaves the named methods of the class out of traces; each must be declared by the class. */
    public static void addExclusions(Class clazz, String... methodNames) {
        Set<String> declared = new HashSet<>();
        for (java.lang.reflect.Method method : clazz.getDeclaredMethods()) {
            declared.add(method.getName());
        }
        for (String name : methodNames) {
            if (!declared.contains(name)) {
                throw new IllegalArgumentException("Can't find '" + name + "' in " + clazz.getName());
            }
            exclusions.add(clazz.getName() + '.' + name);
        }
    }
}
