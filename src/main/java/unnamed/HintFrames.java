package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The stack frames a hinted exception leaves out of its printed trace, as pairs of class name and
 * method name. None are left out by default.
 */
public final class HintFrames {
    public static final AtomicReference IGNORED_FRAMES = new AtomicReference(new String[0]);

    private HintFrames() {
    }

}
