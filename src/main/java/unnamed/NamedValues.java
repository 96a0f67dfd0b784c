package unnamed;

import java.util.List;

public interface NamedValues extends Iterable {
    /**
     * One name may map to several values, hence a list.
     */
    List getAll(Object name);

    int size();
}
