package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object stream that reads one object of the expected class: the first class in the stream
 * must be that class, and the ones it is built from may only be the app's own state classes,
 * numbers, strings, collections and arrays.
 */
public final class ClassRestrictedInputStream extends ObjectInputStream {
    private final Class expected;
    private boolean found;

    public ClassRestrictedInputStream(Class expected, InputStream input) throws IOException {
        super(input);
        this.expected = expected;
    }

    @Override
    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        if (!this.found) {
            if (!name.equals(this.expected.getName())) {
                throw new InvalidClassException("unexpected class: ", name);
            }
            this.found = true;
        } else if (!isAllowed(name)) {
            throw new InvalidClassException("unexpected class: ", name);
        }
        return super.resolveClass(desc);
    }

    private static boolean isAllowed(String name) {
        return name.startsWith("unnamed.") || name.startsWith("[")
                || name.equals("java.lang.Number") || name.equals("java.lang.Integer")
                || name.equals("java.lang.Long") || name.equals("java.lang.Boolean")
                || name.equals("java.lang.String") || name.equals("java.util.TreeMap")
                || name.equals("java.util.HashMap") || name.equals("java.util.ArrayList")
                || name.equals("java.util.LinkedList") || name.equals("java.util.Stack")
                || name.equals("java.util.Vector");
    }
}
