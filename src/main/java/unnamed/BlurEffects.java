package unnamed;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * {@link RenderEffect} blur factories.
 */
public abstract class BlurEffects {

    /** Blur with decal edges. */
    public static RenderEffect decalBlur(float radiusX, float radiusY) {
        // Samples outside the bounds are transparent, so blurred edges fade out.
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.DECAL);
    }

    /** Clamp the edge pixel when sampling outside the bounds. */
    public static RenderEffect clampBlur(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP);
    }

    /** Remove any previously applied effect. */
    public static void clearEffect(ImageView view) {
        view.setRenderEffect(null);
    }
}
