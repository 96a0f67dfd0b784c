package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/** The shared empty list of outbound artifacts, for steps that emit nothing. */
public final class EmptyArtifacts extends AbstractList implements RandomAccess {
    public static final EmptyArtifacts INSTANCE = new EmptyArtifacts();

    private EmptyArtifacts() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
