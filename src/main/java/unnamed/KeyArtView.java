package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.draranex.app.DraraNexRecoveryActivity;

/**
 * The key at the top of the recovery screen: a soft round backdrop with the key icon centred on
 * it. The screen animates the two parts (backdrop grows, key slides in and turns).
 */
public final class KeyArtView extends FrameLayout {
    public final float density;
    public final View backdrop;
    public final ImageView keyView;

    public KeyArtView(DraraNexRecoveryActivity activity) {
        super(activity);
        density = getResources().getDisplayMetrics().density;
        ThemeColors colors = (ThemeColors) activity.theme.getValue();
        setClipChildren(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(colors.accentTint);
        backdrop = new View(activity);
        backdrop.setBackground(disc);
        int discSize = (int) (76.0F * density + 0.5F);
        addView(backdrop, new LayoutParams(discSize, discSize, Gravity.CENTER));
        keyView = TableProtocol.createIconView(activity, "key", colors.onSurface, 44);
        int keySize = (int) (44.0F * density + 0.5F);
        addView(keyView, new LayoutParams(keySize, keySize, Gravity.CENTER));
    }
}
