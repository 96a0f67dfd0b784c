package unnamed;

import android.net.Uri;

import org.draranex.app.DraraNexAccountActivity;

/**
 * "Save the kit": with a saved, still accessible location the file there is rewritten at once;
 * without one the system picker opens to create it.
 */
public final class CapturedCall implements Task {
    public final Uri savedUri;
    public final DraraNexAccountActivity activity;
    public final RegexPattern phraseRef;
    public final int kind;

    public CapturedCall(Uri savedUri, DraraNexAccountActivity activity, RegexPattern phraseRef, int kind) {
        this.savedUri = savedUri;
        this.activity = activity;
        this.phraseRef = phraseRef;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (savedUri == null) {
            DraraNexAccountActivity.openKitDocument(activity, phraseRef, false);
        } else if (DraraNexAccountActivity.capturePhrase(activity, phraseRef)) {
            activity.saveKit(savedUri, true, activity.kitAccount);
        }
        return Unit.INSTANCE;
    }
}
