package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One gallery of item cards on the table screen: the card layouts it drew and the thumbnail loads
 * it started. close stops the loads; a closed gallery takes no more results.
 */
public final class Gallery {
    public final List layouts = new ArrayList();
    public final List loaders = new ArrayList();
    public volatile boolean closed;

    public final void close() {
        this.closed = true;
        for (Object loader : this.loaders) {
            ((ImageCallback) loader).cancel();
        }
        this.loaders.clear();
        this.layouts.clear();
    }
}
