/*
 * Pads the QR screen's view so its content clears the system bars, with 24 dp added on every side.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsets;

import org.draranex.app.DraraNexQrActivity;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final DraraNexQrActivity activity;

    public InsetsPaddingListener(DraraNexQrActivity draraNexQrActivity) {
        this.activity = draraNexQrActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        Handler mainHandler = DraraNexQrActivity.mainHandler;
        // getClass() throws NullPointerException on null, so these calls act as null checks.
        view.getClass();
        windowInsets.getClass();
        // API 30 and up add systemBars insets on all four sides; older versions add only the top
        // and bottom system window insets, leaving left and right at 24 dp.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars());
            insets.getClass();
            view.setPadding(insets.left + activity.dpToPx(24), insets.top + activity.dpToPx(24), insets.right + activity.dpToPx(24), insets.bottom + activity.dpToPx(24));
        } else {
            view.setPadding(activity.dpToPx(24), windowInsets.getSystemWindowInsetTop() + activity.dpToPx(24), activity.dpToPx(24), windowInsets.getSystemWindowInsetBottom() + activity.dpToPx(24));
        }
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }
}
