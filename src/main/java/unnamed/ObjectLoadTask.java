package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Decodes an open object off the main thread: a JPEG becomes a bitmap scaled down to about the
 * width it is shown at, plain text becomes a string, other kinds keep only their title. The
 * result goes into the load's ImageSlot, and the main thread then draws it (TablePageRenderer).
 * A failure travels on as a failed result, so the renderer can retry or leave the views alone.
 */
public final class ObjectLoadTask implements Runnable {
    public final DraraNexTavoloActivity activity;
    public final long generation;
    public final ImageSlot ticket;
    public final SecureBuffer target;
    public final boolean expanded;
    public final int width;
    public final boolean highlighted;
    public final int height;
    public final boolean animated;
    public final String label;
    public final LinearLayout layout;
    public final RegexPattern request;
    public final boolean fromCache;
    public final ImageCallback gate;
    public final ObjectDescription object;
    public final int attempt;

    public ObjectLoadTask(DraraNexTavoloActivity activity, long generation, ImageSlot ticket, SecureBuffer target,
            boolean expanded, int width, boolean highlighted, int height, boolean animated, String label,
            LinearLayout layout, RegexPattern request, boolean fromCache, ImageCallback gate, ObjectDescription object,
            int attempt) {
        this.activity = activity;
        this.generation = generation;
        this.ticket = ticket;
        this.target = target;
        this.expanded = expanded;
        this.width = width;
        this.highlighted = highlighted;
        this.height = height;
        this.animated = animated;
        this.label = label;
        this.layout = layout;
        this.request = request;
        this.fromCache = fromCache;
        this.gate = gate;
        this.object = object;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        Object result;
        try {
            ticket.replaceImage(decode());
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = new ResultFailure(e);
        }
        activity.mainHandler.post(new TablePageRenderer(activity, ticket, expanded, label, generation, layout, target,
                request, highlighted, fromCache, result, gate, object, width, attempt, animated, height));
    }

    public final RenderedMedia decode() {
        byte[] data = target.copyData();
        String mime = target.tag != null ? target.tag : target.config.media.mime;
        if (mime.equals(ObjectKind.PHOTO.mime)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int wanted = Math.max(1, (int) (width * activity.getResources().getDisplayMetrics().density));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halve until the image is no more than twice the width it is shown at.
            while (bounds.outWidth / (options.inSampleSize * 2) >= wanted) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                throw new IllegalStateException("Immagine non leggibile");
            }
            return new RenderedMedia(null, bitmap, 0, null, null, 0);
        }
        if (mime.equals(ObjectKind.TEXT.mime)) {
            return new RenderedMedia(new String(data, StandardCharsets.UTF_8), null, 0, null, null, 0);
        }
        return new RenderedMedia(object.title, null, 0, null, null, 0);
    }
}
