/*
 * Provides a clickable text span that asks the held activity to navigate to linkText whenever it
 * is tapped.
 */
package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Set;

import org.draranex.app.DraraNexActivity;

public final class ActivityLinkSpan extends ClickableSpan {
    public final DraraNexActivity activity;
    /**
     * Passed unchanged to navigate on each click.
     */
    public final String linkText;

    public ActivityLinkSpan(DraraNexActivity activity, String linkText) {
        this.activity = activity;
        this.linkText = linkText;
    }

    @Override
    public void onClick(View widget) {
        Set pageNames = DraraNexActivity.PAGE_NAMES;
        activity.navigate(linkText);
    }
}
