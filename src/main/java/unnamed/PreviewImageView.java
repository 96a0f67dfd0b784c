package unnamed;

import android.content.Context;
import android.widget.ImageView;

/** The image of a private photo on its own page; its bitmap comes from the page's loader. */
public final class PreviewImageView extends ImageView {
    public PreviewImageView(Context context) {
        super(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
