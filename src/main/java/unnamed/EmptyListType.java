package unnamed;

import java.util.List;

/**
 * The type of the empty list; S is its one instance, EmptyList.INSTANCE.
 */
public interface EmptyListType extends List {
    EmptyList S = EmptyList.INSTANCE;
}
