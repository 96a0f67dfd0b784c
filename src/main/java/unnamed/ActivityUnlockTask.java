/*
 * Runs paired steps of background loading and UI display for one activity, chosen by mode. Each
 * even mode does its blocking work, wraps the outcome and posts a new task with the next odd mode
 * through runOnUiThread, carrying the same token. Each odd mode shows loaded content only when
 * that token still equals the activity's navToken and canShowUi() holds; otherwise it drops the
 * result, zeroing loaded bytes or recycling a bitmap. Failures are caught in the background step
 * and passed on as values, so the UI step, not an exception, decides what the user sees.
 */
package unnamed;

import android.app.Application;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;

/**
 * Mode 0 loads the text off the UI thread, then posts a mode 1 task that shows it on the UI
 * thread. Modes 2 and 3 do the same for an object page's content (result: the thing, then the
 * thing and what was read), modes 4 and 5 for a photo read from a picked Uri (result: the Uri, then
 * the bytes and preview or the failure), modes 6 and 7 for one page of a paged document (result: the
 * page loader and the callback that shows the page, then the page read and that callback; view:
 * the caption).
 */
public final class ActivityUnlockTask implements Runnable {
    /**
     * Selects the switch branch; the default branch handles mode 1 and any value not listed.
     */
    public final int mode;
    /**
     * Copy of the activity's navToken taken when the work was requested; a mismatch with the
     * current navToken marks the result as stale and it is not shown.
     */
    public final int token;
    public final DraraNexActivity activity;
    /**
     * The input for an even mode or the wrapped outcome for an odd mode, typed per branch by a
     * cast.
     */
    public final Object result;
    public final TextView view;

    /**
     * Arguments come in the order token, activity, result, view, mode, which differs from the
     * field order; new ActivityUnlockTask(t, a, r, v, 1) builds a mode 1 step.
     */
    public ActivityUnlockTask(int i, DraraNexActivity act, Object token, TextView view, int i2) {
        this.mode = i2;
        this.token = i;
        this.activity = act;
        this.result = token;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int latencyMillis = this.token;
                DraraNexActivity activity = this.activity;
                ImageSource2 result = (ImageSource2) this.result;
                TextView comboView = this.view;
                // A stale token skips the load entirely: a task created with 5 while navToken is
                // now 6 returns without reading or posting anything.
                if (latencyMillis == activity.navToken) {
                    Object result2;
                    try {
                        Application application = activity.getApplication();
                        // getClass() throws NullPointerException if getApplication() returned
                        // null, before the cast to DraraNexApplication.
                        application.getClass();
                        // Blocks on get() until the deferred request completes; any failure there,
                        // including a null buffer at requireNonNull, is caught below and turned
                        // into a Failure.
                        byte[] randomnessBuffer = (byte[]) ((DraraNexApplication) application).submitTaskDeferred(new BitmapRequest(latencyMillis, 1, result, activity)).get();
                        try {
                            String text = new String(Objects.requireNonNull(randomnessBuffer), Charsets.UTF_8);
                            // Keep at most 240 code points of the decoded text.
                            result2 = text.substring(0,
                                    text.offsetByCodePoints(0, Math.min(240, text.codePointCount(0, text.length()))));
                        } catch (Throwable th) {
                            // The buffer is zeroed on this failure path and again after a
                            // successful decode, so the raw bytes are wiped either way once
                            // decoding ends.
                            Arrays.fill(randomnessBuffer, 0, randomnessBuffer.length, (byte) 0);
                            throw th;
                        }
                        Arrays.fill(randomnessBuffer, 0, randomnessBuffer.length, (byte) 0);
                    } catch (Throwable th2) {
                        // Any Throwable becomes a Failure value, which the mode 1 branch treats as
                        // nothing to show.
                        result2 = new Failure(th2);
                    }
                    // The follow-up carries the same token and view so the UI step can repeat the
                    // staleness check.
                    activity.runOnUiThread(new ActivityUnlockTask(latencyMillis, activity, result2, comboView, 1));
                    return;
                }
                return;
            case 2: {
                ImageSource2 thing = (ImageSource2) this.result;
                Object outcome;
                try {
                    // Passes 0 to the request, not 1 as in the text branch; the outcome is
                    // whatever get() returns, or the caught Throwable itself.
                    outcome = this.activity.getApp().submitTaskDeferred(new BitmapRequest(this.token, 0, thing, this.activity)).get();
                } catch (Throwable t) {
                    outcome = t;
                }
                // Pairs the thing with its outcome so the UI step can build its page binder from
                // the thing's id.
                this.activity.runOnUiThread(new ActivityUnlockTask(this.token, this.activity, new ValuePair(thing, outcome), null, 3));
                return;
            }
            case 3: {
                DraraNexActivity host = this.activity;
                ImageSource2 thing = (ImageSource2) ((ValuePair) this.result).first;
                Object outcome = ((ValuePair) this.result).second;
                // Only a byte array counts as success; a Throwable or any other value falls to the
                // error text below.
                if (outcome instanceof byte[]) {
                    if (this.token == host.navToken && host.canShowUi()) {
                        new DocumentPageBinder(host, thing, thing.id).invoke(outcome);
                    } else {
                        // Content that will not be shown is zeroed so it does not stay in memory.
                        Arrays.fill((byte[]) outcome, (byte) 0);
                    }
                } else if (this.token == host.navToken && host.canShowUi()) {
                    host.body.removeAllViews();
                    host.body.addView(TableProtocol.createBodyText(host, "Non riusciamo ad aprire questa cosa."),
                            TableProtocol.createMarginParams(host, 12, 0, 0, 28));
                }
                return;
            }
            case 4: {
                Object outcome;
                try {
                    // Any failure while reading the Uri or decoding the preview, which is passed
                    // 960, leaves outcome as the Throwable.
                    byte[] bytes = BitmapUtils.loadFromUri(this.activity, (android.net.Uri) this.result, DocumentType.PHOTO);
                    android.graphics.Bitmap preview = BitmapUtils.decodeThumbnail(this.activity, DocumentType.PHOTO, bytes, 960);
                    outcome = new ValuePair(bytes, preview);
                } catch (Throwable t) {
                    outcome = t;
                }
                this.activity.runOnUiThread(new ActivityUnlockTask(this.token, this.activity, outcome, null, 5));
                return;
            }
            case 5: {
                DraraNexActivity host = this.activity;
                Object outcome = this.result;
                // busy and the progress message are reset before the token check, so they are
                // cleared even when the result is dropped.
                host.busy = false;
                host.progress.setMessage(null);
                if (outcome instanceof ValuePair) {
                    ValuePair pair = (ValuePair) outcome;
                    if (this.token == host.navToken && host.canShowUi()) {
                        // pair holds the photo bytes first and the preview second; on the stale
                        // path only the bytes are wiped.
                        new SwitchTask2(host, DocumentType.PHOTO, 9).invoke(pair);
                    } else {
                        byte[] bytes = (byte[]) pair.first;
                        Arrays.fill(bytes, (byte) 0);
                    }
                } else if (this.token == host.navToken && host.canShowUi()) {
                    // String.valueOf turns a null message into "null", which never contains
                    // TOO_LARGE, so a failure without a message gets the general photo error
                    // before navigateBack().
                    String reason = String.valueOf(((Throwable) outcome).getMessage());
                    host.showError(reason.contains("TOO_LARGE")
                            ? "Questa foto \u00e8 troppo grande."
                            : "Non riusciamo ad aprire questa foto.");
                    host.navigateBack();
                }
                return;
            }
            case 6: {
                ValuePair work = (ValuePair) this.result;
                Object frame;
                try {
                    // work.first is the page loader and work.second the display callback; a throw
                    // from run() becomes a null frame.
                    frame = ((BitmapLoader) work.first).run();
                } catch (Throwable t) {
                    frame = null;
                }
                // The callback and caption view travel with the frame so the UI step needs nothing
                // else.
                this.activity.runOnUiThread(new ActivityUnlockTask(this.token, this.activity, new ValuePair(frame, work.second), this.view, 7));
                return;
            }
            case 7: {
                DraraNexActivity host = this.activity;
                Object page = ((ValuePair) this.result).first;
                // A frame with a current token and a showable UI goes to the callback; a frame
                // that is stale or cannot be shown has its bitmap recycled; a null frame with a
                // current token puts an error into the caption whether or not canShowUi() holds.
                if (page == null || this.token != host.navToken || !host.canShowUi()) {
                    if (page != null) ((ImageFrame) page).bitmap.recycle();
                    if (page == null && this.token == host.navToken) this.view.setText("Non riusciamo a mostrare questa pagina.");
                    return;
                }
                ((TaskDispatchCallback) ((ValuePair) this.result).second).invoke(page);
                return;
            }
            default:
                // Mode 1 and any other unlisted mode: the result is a String or a Failure.
                latencyMillis = this.token;
                activity = this.activity;
                Object result3 = (Serializable) this.result;
                comboView = this.view;
                if (latencyMillis == activity.navToken && activity.canShowUi()) {
                    // A Failure becomes null, and a null text leaves the view's current text
                    // unchanged.
                    if (result3 instanceof Failure) {
                        result3 = null;
                    }
                    String result4 = (String) result3;
                    if (result4 != null) {
                        comboView.setText(result4);
                    }
                    return;
                }
                return;
        }
    }
}
