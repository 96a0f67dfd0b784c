package unnamed;

import android.view.View;
import android.view.ViewGroup;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * A callback bound to two values; mode picks what it does. Mode 5: the condition of a gift copy's
 * retirement. Mode 10: the end of the table screen's fly-to animation, which takes the anchor
 * view out of the screen's frame again. Mode 11: a proof-of-work search's cancellation check. Mode 12:
 * a relay write under its deadline. Mode 13: the redraw after a ticket's retirement. Modes 14 to 17:
 * a table core's key copy and the checks and completions of its notices.
 */
public final class BoundCallback implements Task {
    public final Object first;
    public final Object second;
    public final int mode;

    public BoundCallback(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 10: {
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) first;
                View anchor = (View) second;
                ViewGroup frame = activity.frame;
                if (frame != null) {
                    frame.removeView(anchor);
                }
                return Unit.INSTANCE;
            }
            case 5:
                // The condition of a gift copy's retirement: the request's session still runs at
                // the epoch the request was made at.
                return ((GiftRequest) second).isCurrent((AppSession) first);
            case 11:
                // A proof-of-work search's check between steps: the worker (first) started at second.
                ((BatchWorker) first).checkCancelled(((Long) second).longValue());
                return Unit.INSTANCE;
            case 12:
                // A relay write under its deadline: the bytes (second) go out on the transport (first).
                ((TlsConnection) first).writeFully((java.nio.ByteBuffer) second);
                return Unit.INSTANCE;
            case 13: {
                // After a ticket's retirement the screen redraws with the table's outbox, if any.
                AppSession session = (AppSession) first;
                ValuePair table = (ValuePair) second;
                ConditionHost host = session != null ? session.conditionHost : null;
                return ((Transform) table.second).invoke(host != null ? host.findOutbox((String) table.first) : null);
            }
            case 14: {
                // A fresh copy of the table key of a core (first).
                byte[] key = ((Connection2) first).keyBytes;
                return java.util.Arrays.copyOf(key, key.length);
            }
            case 15:
                // A notice may go out while its allowed check (first) holds.
                return ((Supplier) first).get();
            case 16:
                // A notice went out: its callback (first), if any, hears it.
                if (first != null) {
                    ((BinaryOperation) first).compute(null, null);
                }
                return Unit.INSTANCE;
            case 17:
                // A response went out: its handle's use (first) is given back.
                return ((BinaryOperation) first).compute(null, null);
            default:
                throw new IllegalStateException("Unknown callback mode " + mode);
        }
    }
}
