package unnamed;

import android.view.View;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * "Conserva la copia" on a gift offer at the table: the offer card goes away and the copy is
 * accepted to be kept (ContentTask kind 5 on the live table's channel, keyed by the delivery id).
 */
public final class GiftKeepAction implements Transform {
    public final DraraNexTavoloActivity activity;
    public final CardRemovalInfo offer;
    public final String senderName;

    public GiftKeepAction(DraraNexTavoloActivity activity, CardRemovalInfo offer, String senderName) {
        this.activity = activity;
        this.offer = offer;
        this.senderName = senderName;
    }

    @Override
    public final Object transform(Object value) {
        ((View) value).getClass();
        DraraNexTavoloActivity activity = this.activity;
        activity.seenCards.add(this.offer.cardId);
        activity.dismissExpanded(true);
        LiveTableHandle live = activity.getController().connection;
        if (live == null || !live.isOpen()) {
            activity.showMessage("Il tavolo non \u00e8 pi\u00f9 aperto: la copia di " + this.senderName + " non si pu\u00f2 conservare.");
            return Unit.INSTANCE;
        }
        TableController.launch(activity.getController(), null, null,
                new DispatchTask4(live.resources.getSource(), this.offer.id, null, 28), 3);
        return Unit.INSTANCE;
    }
}
