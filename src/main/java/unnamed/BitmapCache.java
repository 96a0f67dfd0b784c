package unnamed;

import java.util.HashMap;

/** Generated bitmaps kept for the life of the process, by name. */
public final class BitmapCache {
    public static final HashMap entries = new HashMap();

    private BitmapCache() {
    }
}
