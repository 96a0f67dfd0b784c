package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The meeting directory a connection shows: the reviewed preview origins, filed under their
 * preview id in the order they were filed.
 */
public final class Directory {
    public final LinkedHashMap<String, PreviewOrigin> origins = new LinkedHashMap<>();

    public Directory() {
    }

    /** Files [origin] under [previewId], replacing what was filed there. */
    public final synchronized void put(String previewId, PreviewOrigin origin) {
        this.origins.put(previewId, origin);
    }

    public final synchronized List<PreviewOrigin> entries() {
        return new ArrayList<>(this.origins.values());
    }

    /** The origin filed under [previewId]; there must be one. */
    public final synchronized PreviewOrigin lookup(String previewId) {
        PreviewOrigin origin = this.origins.get(previewId);
        if (origin == null) {
            throw new NoSuchElementException("Key " + previewId + " is missing in the map.");
        }
        return origin;
    }
}
