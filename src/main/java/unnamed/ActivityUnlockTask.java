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
 * thread.
 */
public final class ActivityUnlockTask implements Runnable {
    public final int mode;
    public final int token;
    public final DraraNexActivity activity;
    public final Object result;
    public final TextView view;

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
                // A token that no longer matches navToken means the activity has moved on, so the
                // result is dropped.
                if (latencyMillis == activity.navToken) {
                    Object result2;
                    try {
                        Application application = activity.getApplication();
                        application.getClass();
                        // get() blocks this thread until the deferred task finishes.
                        byte[] randomnessBuffer = (byte[]) ((DraraNexApplication) application).submitTaskDeferred(new BitmapRequest(latencyMillis, 1, result, activity)).get();
                        try {
                            String text = new String(Objects.requireNonNull(randomnessBuffer), Charsets.UTF_8);
                            // Keep at most 240 code points of the decoded text.
                            result2 = text.substring(0,
                                    text.offsetByCodePoints(0, Math.min(240, text.codePointCount(0, text.length()))));
                        } catch (Throwable th) {
                            // The buffer is zeroed on both the failure and the success path.
                            Arrays.fill(randomnessBuffer, 0, randomnessBuffer.length, (byte) 0);
                            throw th;
                        }
                        Arrays.fill(randomnessBuffer, 0, randomnessBuffer.length, (byte) 0);
                    } catch (Throwable th2) {
                        // Any failure, including one from get(), is passed on as a Failure instead
                        // of being thrown.
                        result2 = new Failure(th2);
                    }
                    activity.runOnUiThread(new ActivityUnlockTask(latencyMillis, activity, result2, comboView, 1));
                    return;
                }
                return;
            default:
                latencyMillis = this.token;
                activity = this.activity;
                Object result3 = (Serializable) this.result;
                comboView = this.view;
                // Checks the token again because navigation can happen while loading. canShowUi
                // also gates the update.
                if (latencyMillis == activity.navToken && activity.canShowUi()) {
                    if (result3 instanceof Failure) {
                        // On a Failure the view keeps its current text.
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
