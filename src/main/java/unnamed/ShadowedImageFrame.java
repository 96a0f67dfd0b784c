/*
 * The shadow is a plain view drawn with an overlay-colored drawable, one elevation step below the
 * image. On every layout it is resized to the rectangle the fit-centered image actually fills. It
 * is hidden whenever the image has no positive intrinsic size.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.draranex.app.DraraNexActivity;

/**
 * Frame hosting an image view plus a sibling view behind it that draws a shadow
 * matching the fitted bounds of the image.
 */
public final class ShadowedImageFrame extends FrameLayout {
    public final ImageView imageView;
    public final View shadowView;

    public ShadowedImageFrame(DraraNexActivity activity, ImageView imageView) {
        super(activity);
        this.imageView = imageView;

        View shadowView = new View(activity);
        shadowView.setBackground(TableProtocol.createSolidDrawable(
                TableProtocol.getThemeColors(activity).overlay, TableProtocol.dpToPx(activity, 1.0F), null, 0));
        // The shadow sits at 2dp elevation and the image at 3dp, so the image always draws above
        // its shadow.
        shadowView.setElevation(TableProtocol.dpToPx(activity, 2.0F));
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO: the shadow is decorative.
        shadowView.setImportantForAccessibility(2);
        this.shadowView = shadowView;

        int sidePad = TableProtocol.dpToPx(activity, 7.0F);
        setPadding(sidePad, TableProtocol.dpToPx(activity, 8.0F), sidePad, TableProtocol.dpToPx(activity, 6.0F));
        // With clipping off, the shadow and its elevation can draw into the padding area.
        setClipChildren(false);
        setClipToPadding(false);

        // The shadow is added first, so it is the lower child in drawing order.
        addView(shadowView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackground(null);
        imageView.setElevation(TableProtocol.dpToPx(activity, 3.0F));
        imageView.setImportantForAccessibility(2);
        // -1 is MATCH_PARENT, so the image fills the padded area and FIT_CENTER scales inside it.
        addView(imageView, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        ImageView imageView = this.imageView;
        Drawable drawable = imageView.getDrawable();
        int intrinsicWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        int intrinsicHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;
        View view = this.shadowView;
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            view.setVisibility(0);
            // Mirrors FIT_CENTER. Example: a 200x100 view with a 400x100 drawable gives scale
            // min(0.5, 1) = 0.5. The fitted image is then 200x50, placed 25 px down from the
            // view's top.
            float fMin = Math.min((float) imageView.getWidth() / (float) intrinsicWidth, (float) imageView.getHeight() / (float) intrinsicHeight);
            int i5 = (int) (intrinsicWidth * fMin);
            int i6 = (int) (intrinsicHeight * fMin);
            int iLeft = imageView.getLeft() + ((imageView.getWidth() - i5) / 2);
            int top = imageView.getTop() + ((imageView.getHeight() - i6) / 2);
            view.layout(iLeft, top, i5 + iLeft, i6 + top);
            return;
        }
        // 4 is INVISIBLE, which hides the shadow when there is no drawable or it has no positive
        // size.
        view.setVisibility(4);
    }
}
