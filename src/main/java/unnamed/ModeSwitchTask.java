/*
 * Task that opens the object screen for the selected item unless the activity is busy. It records
 * the origin as "pile" for kind 0 and "cose" for any other kind, and returns Unit either way.
 */
package unnamed;

import org.draranex.app.DraraNexActivity;

public final class ModeSwitchTask implements Task {
    public final int kind;
    public final ListItem item;
    public final DraraNexActivity activity;

    public ModeSwitchTask(DraraNexActivity activity, ListItem item, int i) {
        this.kind = i;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        DraraNexActivity target = this.activity;
        ListItem selected = this.item;
        switch (this.kind) {
            case 0:
                // While the activity is busy, the tap is dropped rather than queued.
                if (!target.busy) {
                    target.objectId = selected.id;
                    target.objectFrom = "pile";
                    target.navigate("object");
                }
                return Unit.INSTANCE;
            default:
                if (!target.busy) {
                    target.objectId = selected.id;
                    target.objectFrom = "cose";
                    target.navigate("object");
                }
                return Unit.INSTANCE;
        }
    }
}
