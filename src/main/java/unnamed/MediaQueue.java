package unnamed;

import java.util.ArrayDeque;

/**
 * Rendered previews that arrived when no request could take them any more. They wait here until
 * the sheet's scope closes, which recycles their bitmaps.
 */
public final class MediaQueue {
    public final ArrayDeque<RenderedMedia> queue = new ArrayDeque<>();
    public boolean closed;

    public final synchronized void offer(RenderedMedia media) {
        if (closed) {
            release(media);
        } else {
            queue.add(media);
        }
    }

    public final synchronized void close() {
        closed = true;
        RenderedMedia media;
        while ((media = queue.poll()) != null) {
            release(media);
        }
    }

    private static void release(RenderedMedia media) {
        if (media.bitmap != null && !media.bitmap.isRecycled()) {
            media.bitmap.recycle();
        }
    }
}
