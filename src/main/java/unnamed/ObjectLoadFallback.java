package unnamed;

import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * A retry of an object load, handed to the load's ImageCallback when the background executor
 * refused the work (mode 0): it asks for the same load again with the same arguments.
 */
public final class ObjectLoadFallback implements Task {
    public final LinearLayout layout;
    public final DraraNexTavoloActivity activity;
    public final long generation;
    public final SecureBuffer target;
    public final RegexPattern request;
    public final ImageCallback gate;
    public final boolean expanded;
    public final int width;
    public final boolean highlighted;
    public final int height;
    public final boolean animated;
    public final String label;
    public final boolean fromCache;
    public final ObjectDescription object;
    public final int attempt;
    public final int mode;

    public ObjectLoadFallback(LinearLayout layout, DraraNexTavoloActivity activity, long generation, SecureBuffer target,
            RegexPattern request, ImageCallback gate, boolean expanded, int width, boolean highlighted, int height,
            boolean animated, String label, boolean fromCache, ObjectDescription object, int attempt, int mode) {
        this.layout = layout;
        this.activity = activity;
        this.generation = generation;
        this.target = target;
        this.request = request;
        this.gate = gate;
        this.expanded = expanded;
        this.width = width;
        this.highlighted = highlighted;
        this.height = height;
        this.animated = animated;
        this.label = label;
        this.fromCache = fromCache;
        this.object = object;
        this.attempt = attempt;
        this.mode = mode;
    }

    @Override
    public final Object get() {
        DraraNexTavoloActivity.loadObjectAsync(activity, generation, target, layout, request, gate, expanded, width,
                highlighted, height, animated, label, fromCache, object, attempt);
        return Unit.INSTANCE;
    }
}
