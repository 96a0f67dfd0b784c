package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * "Precedente" / "Successiva" under a document page: disables the page buttons and binds the same
 * document again in its container, showing page instead.
 */
public final class PageTurnAction implements Action2 {
    public final SecureBuffer slot;
    public final LinearLayout navRow;
    public final DraraNexTavoloActivity activity;
    public final LinearLayout container;
    public final int size;
    public final int page;
    public final boolean interactive;
    public final int textColor;
    public final boolean compact;

    public PageTurnAction(SecureBuffer slot, LinearLayout navRow, DraraNexTavoloActivity activity, LinearLayout container,
            int size, int page, boolean interactive, int textColor, boolean compact) {
        this.slot = slot;
        this.navRow = navRow;
        this.activity = activity;
        this.container = container;
        this.size = size;
        this.page = page;
        this.interactive = interactive;
        this.textColor = textColor;
        this.compact = compact;
    }

    @Override
    public final Object invoke(Object clicked) {
        ((View) clicked).getClass();
        for (int i = 0; i < navRow.getChildCount(); i++) {
            navRow.getChildAt(i).setEnabled(false);
        }
        // Page navigation only exists on the full-size view of a document.
        activity.bindTableImage(slot, container, true, size, page, interactive, textColor, compact);
        return Unit.INSTANCE;
    }
}
