/*
 * Task that, when invoked, confirms a chooser on the activity for a captured node and two
 * RegexPattern holders. The kind given at construction only chooses which TavoloHandler variant is
 * passed along, and every path returns Unit.
 */
package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

public final class TableActionTask implements Task {

    public final int kind;

    public final DraraNexTavoloActivity activity;

    public final Session3 node;

    public final RegexPattern first;

    public final RegexPattern second;

    /**
     * Note the kind argument comes last but is stored first.
     */
    public TableActionTask(DraraNexTavoloActivity activity, Session3 session3, RegexPattern regexPatternOwned, RegexPattern regexPatternOwned2, int n) {
        this.kind = n;
        this.activity = activity;
        this.node = session3;
        this.first = regexPatternOwned;
        this.second = regexPatternOwned2;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Kind maps to a handler code: 0 gives 2, 1 gives 1, and any other value, such as 5 or -1,
        // gives 3.
        switch (this.kind) {
            case 0:
                DraraNexTavoloActivity.onChooserConfirm(this.node, this.activity, this.first, this.second, new TavoloHandler(this.activity, 2));
                return unit;
            case 1:
                DraraNexTavoloActivity.onChooserConfirm(this.node, this.activity, this.first, this.second, new TavoloHandler(this.activity, 1));
                return unit;
            default:
                DraraNexTavoloActivity.onChooserConfirm(this.node, this.activity, this.first, this.second, new TavoloHandler(this.activity, 3));
                return unit;
        }
    }
}
