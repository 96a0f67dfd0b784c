package unnamed;

import java.util.List;

/** A live table as its pumps see it: the table's name and its store bindings (StoreBinding). */
public final class LiveTableSpec {
    public final String name;
    public final List bindings;

    public LiveTableSpec(String name, List bindings) {
        this.name = name;
        this.bindings = bindings;
    }
}
