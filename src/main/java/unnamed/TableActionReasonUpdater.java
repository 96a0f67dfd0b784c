/*
 * Transform that turns a TavoloPage into a copy recording a failed table action. The copy gets
 * false, the stored reason, and a list that starts with "reason:TABLE_ACTION" followed by the
 * error's description.
 */
package unnamed;

import java.util.ArrayList;

public final class TableActionReasonUpdater
implements Transform {
    public final int variant;
    public final Exception error;
    public final String reason;

    public TableActionReasonUpdater(int n, Exception exception, String string) {
        this.variant = n;
        this.reason = string;
        this.error = exception;
    }

    @Override
    public final Object applyReason(Object object) {
        EmptySet emptyValues = EmptySet.INSTANCE;
        // Both branches build the same copy, so variant has no effect on the result.
        switch (this.variant) {
            case 0: {
                TavoloPage tavoloPage = (TavoloPage)object;
                // The description from BinaryReader.describe is cut by ListUtil.take to 23 before
                // it is appended after the tag.
                ArrayList list = ListUtil.concat(ListFactory.listOf("reason:TABLE_ACTION"), ListUtil.take(BinaryReader.describe(this.error, emptyValues), 23));
                return TavoloPage.copy(tavoloPage, null, null, null, null, null, null, null, null, null, false, this.reason, list, null, null, null, 118783);
            }
            default: {
                TavoloPage tavoloPage = (TavoloPage)object;
                ArrayList list = ListUtil.concat(ListFactory.listOf("reason:TABLE_ACTION"), ListUtil.take(BinaryReader.describe(this.error, emptyValues), 23));
                return TavoloPage.copy(tavoloPage, null, null, null, null, null, null, null, null, null, false, this.reason, list, null, null, null, 118783);
            }
        }
    }
}
