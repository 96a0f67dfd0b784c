/*
 * A Transform whose taskType picks one of three actions on the captured target and amount. Two
 * cases check the activity token with amount, then return a vault snapshot or a default store. The
 * default case fits a string into amount pixels of a TextPaint.
 */
package unnamed;

import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Set;

import org.draranex.app.DraraNexActivity;

public final class DispatchFunction implements Transform {
    public final int amount;
    public final Object target;
    public final int taskType;

    public DispatchFunction(Object target, int amount, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.amount = amount;
    }

    @Override
    public final Object invoke(Object obj) {
        int type = this.taskType;
        int amount = this.amount;
        Object target = this.target;
        switch (type) {
            // Kinds 0 and 1 null-check the session first, so a null input fails before checkToken
            // runs.
            case 0: {
                DraraNexActivity activity = (DraraNexActivity) target;
                PrivateVault session = (PrivateVault) obj;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                session.getClass();
                activity.checkToken(amount);
                return session.snapshot();
            }
            case 1: {
                DraraNexActivity activity = (DraraNexActivity) target;
                SecureVault session = (SecureVault) obj;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                session.getClass();
                activity.checkToken(amount);
                return session.openDefaultStore(null);
            }
            // Trailing spaces are left out of the measurement and put back after ellipsizing. For
            // example, "Tavolo 12  " that is too wide becomes the ellipsized "Tavolo 12" plus the
            // text past that prefix, the same two spaces. Text that fits is returned unchanged.
            default: {
                TextPaint paint = (TextPaint) target;
                String text = (String) obj;
                text.getClass();
                String trimmed = SeatLabel.trimTrailingSpaces(text);
                float measured = paint.measureText(trimmed);
                float maxWidth = amount;
                if (!(measured <= maxWidth)) {
                    CharSequence ellipsized = TextUtils.ellipsize(trimmed, paint, maxWidth, TextUtils.TruncateAt.END);
                    String rest = text.substring(trimmed.length());
                    text = ellipsized + rest;
                }
                return text;
            }
        }
    }
}
