/*
 * Passes a stored result payload to a listener when called, but only if the payload is neither
 * null nor a ResultFailure, and always returns Unit.INSTANCE. The kind field picks one of three
 * branches. The branches differ only in which static value they read, so the payload handling is
 * the same for every kind.
 */
package unnamed;

import java.util.Set;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;

public final class ErrorDeliveryTask implements Task {
    public final int kind;
    public final Object payload;
    public final Transform listener;

    public ErrorDeliveryTask(Object payload, Transform listener, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.listener = listener;
    }

    @Override
    public final Object call() {
        // Any kind, including values other than 0 and 1, ends in the same outcome: failures and
        // nulls are dropped and only a non-null success value reaches the listener.
        switch (kind) {
            case 0: {
                Unit unit = Unit.INSTANCE;
                int initialFlags = DraraNexAccountActivity.INITIAL_FLAGS;
                Object obj = payload;
                // A ResultFailure is replaced with null, so a failed result never reaches the
                // listener. For example, payload = ResultFailure means the listener is not called
                // and Unit is still returned.
                if (obj instanceof ResultFailure) {
                    obj = null;
                }
                if (obj != null) {
                    listener.invoke(obj);
                }
                return unit;
            }
            case 1: {
                Unit unit = Unit.INSTANCE;
                int initialFlags = DraraNexAccountActivity.INITIAL_FLAGS;
                Object obj = payload;
                if (obj instanceof ResultFailure) {
                    obj = null;
                }
                if (obj != null) {
                    listener.invoke(obj);
                }
                return unit;
            }
            default: {
                Unit unit = Unit.INSTANCE;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                Object obj = payload;
                if (obj instanceof ResultFailure) {
                    obj = null;
                }
                if (obj != null) {
                    listener.invoke(obj);
                }
                return unit;
            }
        }
    }
}
