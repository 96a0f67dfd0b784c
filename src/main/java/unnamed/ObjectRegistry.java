/*
 * Keeps a process-wide Vector of DH groups, filled once in a fixed order by the static initializer
 * on first class use. register only appends, so duplicates are kept and list order follows call
 * order; Vector's synchronized addElement keeps concurrent appends intact.
 */
package unnamed;

import java.util.Vector;

public final class ObjectRegistry {
    public static final Vector registry = new Vector();

    public int index;

    public Vector entries;

    static {
        register(DhGroups.GROUP_224);
        register(DhGroups.GROUP_256);
        register(DhGroups.GROUP_304);
        register(DhGroups.GROUP_352);
        register(DhGroups.GROUP_400);
        register(DhGroups.GROUP_ALT_224);
        register(DhGroups.GROUP_ALT_256);
        register(DhGroups.GROUP_ALT_304);
        register(DhGroups.GROUP_ALT_352);
        register(DhGroups.GROUP_ALT_400);
    }

    public static void register(DhGroup dhGroup) {
        registry.addElement(dhGroup);
    }
}
