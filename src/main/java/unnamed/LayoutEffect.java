package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A layout transition applied to a root view: progress 0 puts it back at rest, with no view in
 * flight.
 */
public interface LayoutEffect {
    void apply(ViewGroup root, View target, float progress);
}
