/*
 * Fills a confirmation sheet for withdrawing an item. It receives a LinearLayout and a close task,
 * adds a title and an explanatory body, then adds a row with two buttons. Annulla hands onClose to
 * an ActivityViewListener. Togli runs a RemoveItemAction built from onClose, the item's index, the
 * activity and the label.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexActivity;

/** Fills the confirmation sheet shown before an item is withdrawn from the private archive. */
final public class WithdrawConfirmDialog implements BinaryOperation{
    public final DraraNexActivity activity;
    public final DocumentType itemType;
    public final int index;
    public final String label;

    public WithdrawConfirmDialog(DraraNexActivity activity, DocumentType itemType, int index, String label) {
        this.activity = activity; this.itemType = itemType; this.index = index; this.label = label;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 must be a LinearLayout; any other view type fails the cast with ClassCastException.
        ViewGroup container = (LinearLayout)p1;
        Task onClose = (Task)p2;
        DraraNexActivity activity = this.activity;
        container.addView(TableProtocol.createDisplayText(activity, "Togliere questa cosa?", 24.0F));
        // Only non-TEXT items get the middle sentence, which says originals in the gallery or in
        // the phone's files stay where they are.
        String text = "La copia sarà rimossa dal tuo archivio privato e libererà spazio."
                + (this.itemType == DocumentType.TEXT ? "" : " Eventuali originali nella galleria o nei file del telefono restano dove sono.")
                + " Le copie già regalate restano a chi le ha ricevute.";
        container.addView(TableProtocol.createBodyText(activity, text), TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
        LinearLayout row = new LinearLayout(activity);
        // 0 is LinearLayout.HORIZONTAL, so the two buttons sit side by side.
        row.setOrientation(0);
        ActivityViewListener cancelListener = new ActivityViewListener(0, onClose);
        // A width of 0 with weight 1.0 and a height of -2 (WRAP_CONTENT) makes the two buttons
        // split the row width equally.
        row.addView(TableProtocol.createActionButton(activity, "Annulla", ButtonStyle.SOFT, null, null, cancelListener, 56),
                new LinearLayout.LayoutParams(0, -2, 1.0F));
        RemoveItemAction withdrawAction = new RemoveItemAction(onClose, this.index, activity, this.label);
        Button withdrawButton = TableProtocol.createActionButton(activity, "Togli", ButtonStyle.PRIMARY, "withdraw-confirm", null, withdrawAction, 48);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0F);
        // Only the second button gets a start margin, which leaves a 10 dp gap between the two
        // buttons after conversion through activity.dp.
        params.setMarginStart(activity.dp(10));
        row.addView(withdrawButton, params);
        container.addView(row, TableProtocol.createMarginParams(activity, 18, 0, 0, 28));
        return Unit.INSTANCE;
    }
}
