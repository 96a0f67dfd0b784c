package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports whether a table offer was made: the first outcome goes into the sink and, on the main
 * thread, to the screen's callback; later outcomes are dropped.
 */
public final class OfferResultCallback implements Action2 {
    public final ResultSink sink;
    public final Action2 callback;

    public OfferResultCallback(ResultSink sink, Action2 callback) {
        this.sink = sink;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object made) {
        if (sink.accept(made)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.invoke(made);
            } else {
                new Handler(Looper.getMainLooper()).post(new ActionRunnable(2, callback, made));
            }
        }
        return Unit.INSTANCE;
    }
}
