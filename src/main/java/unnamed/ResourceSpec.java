/*
 * Holds one resource's controller, name, name set, path and directory flag, together with
 * insertion-ordered key sets. entries and preparedSecrets refer to one shared map, so a put
 * through either name shows through the other.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ResourceSpec {
    public final LinkedHashMap entries;
    // The prepared secrets are kept in entries, by kind.
    public final LinkedHashMap preparedSecrets;
    public final LinkedHashSet seenKeys;
    public final LinkedHashSet pendingKeys;
    public final Controller context;
    public final boolean isDirectory;
    public final Set names;
    public final String name;
    public final String path;
    /**
     * Mutable and null until some caller stores bytes in it.
     */
    public byte[] cachedBytes;

    public ResourceSpec(Controller controller, String s, Set set, String s1,
        boolean flag) {
        context = controller;
        name = s;
        names = set;
        path = s1;
        isDirectory = flag;
        entries = preparedSecrets = new LinkedHashMap<>();
        pendingKeys = new LinkedHashSet<>();
        seenKeys = new LinkedHashSet<>();
    }

}
