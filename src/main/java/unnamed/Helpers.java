package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small shared helpers of the screens and codecs: sizes in dp, styled texts and margins, the
 * "done" check mark, index ranges, hash steps and bounded CBOR round trips.
 */
public final class Helpers {
    private Helpers() {
    }

    public static int dp(Context context, float dp) {
        return TableProtocol.dpToPx(context, dp);
    }

    /** A display-face heading in the given size (sp) and colour. */
    public static TextView headline(Context context, String text, float textSize, int color) {
        TextView view = TableProtocol.createDisplayText(context, text, textSize);
        view.setTextColor(color);
        return view;
    }

    public static TextView bodyText(Context context, String text, float textSize, int weight, int color) {
        return TableProtocol.createStyledText(context, text, textSize, weight, color);
    }

    public static void lineSpacing(TextView view, float factor) {
        TableProtocol.setLineHeightFactor(view, factor);
    }

    /** Full-width, wrap-content layout params with the four margins given in dp. */
    public static LinearLayout.LayoutParams marginParams(Context context, int top, int start, int end, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(context, top);
        params.setMarginStart(dp(context, start));
        params.setMarginEnd(dp(context, end));
        params.bottomMargin = dp(context, bottom);
        return params;
    }

    /** The accent-tinted check mark shown on a completed step. */
    public static View checkMark(Context context) {
        return TableProtocol.createIconView(context, "check", TableProtocol.getThemeColors(context).accent, 18);
    }

    public static IndexRange until(int from, int to) {
        return Ranges.until(from, to);
    }

    public static int hashStep(int accumulated, int multiplier, String text) {
        return HashUtil.hashString(accumulated, multiplier, text);
    }

    public static CborValue decodeCbor(byte[] data, CborOptions options) {
        return TableProtocol.decodeCborLimited(data, options);
    }

    public static byte[] encodeCbor(CborValue value, CborOptions options) {
        return TableProtocol.encodeCbor(value, options);
    }
}
