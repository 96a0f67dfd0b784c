package unnamed;

import android.app.Activity;
import android.net.Uri;

/** Reads the recovery file at a URI, with the limits and checks of UriTask. */
public final class UriReader implements Task {
    public final Uri uri;
    public final Activity activity;

    public UriReader(Uri uri, Activity activity) {
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return new UriTask(this.activity, this.uri, 0).invoke();
    }
}
