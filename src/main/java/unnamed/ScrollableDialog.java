package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A sheet at the bottom of the screen whose content scrolls; callers hold it as an AlertDialog. fill gets the content column and a
 * task that closes the sheet, and adds the views.
 */
public class ScrollableDialog extends AlertDialog {
    public final LinearLayout content;
    public final ScrollView scrollView;

    public ScrollableDialog(Activity activity, BinaryOperation fill) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ThemeColors colors = TableProtocol.getThemeColors(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = TableProtocol.dpToPxInt(activity, 24);
        column.setPadding(pad, pad, pad, pad);
        content = column;
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackground(TableProtocol.createSolidDrawable(colors.surface, TableProtocol.dpToPxInt(activity, 18), null, 0));
        scroll.addView(column);
        scrollView = scroll;
        setView(scroll);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(-1, -2);
        }
        fill.accept(column, new Close(this));
    }

    /** Closes the sheet. */
    public static final class Close implements Thunk, KotlinFunction0 {
        public final android.app.Dialog dialog;

        public Close(android.app.Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public Object invoke() {
            dialog.dismiss();
            return Unit.INSTANCE;
        }

        @Override
        public Object a() {
            return invoke();
        }
    }
}
