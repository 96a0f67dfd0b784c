/*
 * Runs one of four click actions chosen by kind, using primary, secondary and tertiary as that
 * action's arguments. Each kind casts them to fixed types, so a listener built with the wrong
 * objects fails with ClassCastException only when clicked. Kinds 0, 1 and 2 always give haptic
 * feedback before acting, while any other kind first looks up an equivalent relay option and does
 * nothing at all if none is found.
 */
package unnamed;

import android.view.View;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class ActionClickListener2 implements View.OnClickListener
{
    /**
     * Selects the branch in onClick: 0, 1 and 2 have their own cases and every other value,
     * negative ones included, takes the relay-option branch.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public ActionClickListener2(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;

    }
    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
            	DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.primary;
            	MeetingConnection connection = (MeetingConnection) this.secondary;
            	String name = (String) this.tertiary;
                int DEFAULT_ZERO = DraraNexMeetingActivity.ZERO;
                v.performHapticFeedback(6);
                // The flow is opened with a CallbackDispatcher built from the same activity,
                // connection and name, with 1 as its last argument.
                CborCodec.openFlow(activity, new CallbackDispatcher(activity, connection, name, 1));
                break;
            }
            case 1: {
                DispatchTask4 d = (DispatchTask4) this.primary;
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.secondary;
                TableCard card = (TableCard) this.tertiary;
                int DEFAULT_ZERO = DraraNexTavoloActivity.DEFAULT_ZERO;
                v.performHapticFeedback(6);
                d.execute();
                // Case 1 runs the task before opening the card's object with true; case 2 calls
                // await on the condition first and passes false.
                activity.openObject(card.objectDescription, true, null);
                break;
            }
            case 2: {
                Condition c = (Condition) this.primary;
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.secondary;
                TableCard card = (TableCard) this.tertiary;
                int DEFAULT_ZERO = DraraNexTavoloActivity.DEFAULT_ZERO;
                v.performHapticFeedback(6);
                c.await();
                activity.openObject(card.objectDescription, false, null);
                break;
            }
            default: {
                RelayOption option = (RelayOption) this.secondary;
                InviteActionLambda action = (InviteActionLambda) this.tertiary;
                // On a null result the click is ignored entirely, with no haptic feedback and no
                // invoke.
                RelayOption selected = ((RelayCatalog) this.primary).findEquivalent(option);
                if (selected != null) {
                    v.performHapticFeedback(6);
                    action.invoke(selected);
                } break;
            }
        }
    }


}
