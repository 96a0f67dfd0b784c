/*
 * Sets a view's padding from the window insets it receives and returns those insets as they came.
 * The activity index decides whether the keyboard inset is added to the system bar insets. Indexes
 * 2 and 5 pad by the system bars alone. Every other index, including any outside 0 to 5, also
 * makes room for the keyboard.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class ActivityInsetsListener implements View.OnApplyWindowInsetsListener {
    /**
     * Chooses the padding mode in onApplyWindowInsets; of all values, only 2 and 5 leave out the
     * keyboard.
     */
    public final int activityIndex;

    public ActivityInsetsListener(int activityIndex) {
        this.activityIndex = activityIndex;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (activityIndex) {
            case 0: {
                applyPadding(view, windowInsets, true);

                break;
            }
            case 1: {
                applyPadding(view, windowInsets, true);

                break;
            }
            case 2: {
                applyPadding(view, windowInsets, false);

                break;
            }
            case 3: {
                applyPadding(view, windowInsets, true);

                break;
            }
            case 4: {
                applyPadding(view, windowInsets, true);

                break;
            }
            case 5: {
                applyPadding(view, windowInsets, false);

                break;
            }
            default: {
                applyPadding(view, windowInsets, true);

                break;
            }
        }

        return windowInsets;
    }

    // Pads the view by the system bar insets, and also by the keyboard when includeIme is set.
    private static void applyPadding(View view, WindowInsets windowInsets, boolean includeIme) {
        // WindowInsets.Type and getInsets(int) need API 30. On older releases the legacy system
        // window insets are used, and includeIme is not consulted.
        if (Build.VERSION.SDK_INT >= 30) {
            int types = includeIme
                    ? WindowInsets.Type.systemBars() | WindowInsets.Type.ime()
                    : WindowInsets.Type.systemBars();
            // For a combined type mask each side is the larger of its parts, so a 48-pixel
            // navigation bar under an 800-pixel keyboard gives a bottom padding of 800.
            Insets insets = windowInsets.getInsets(types);

            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        } else {
            view.setPadding(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
        }
    }
}
