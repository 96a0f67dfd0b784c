package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's root settings, read once from the application's manifest meta-data: the id of the
 * relay the account works with ({@code org.draranex.app.RELAY_ID}), or null when none is set.
 */
public final class AppRoot {
    public static final String RELAY_KEY = "org.draranex.app.RELAY_ID";

    private static volatile AppRoot cached;

    public final String relay;

    public AppRoot(String relay) {
        this.relay = relay;
    }

    public static AppRoot of(Context context) {
        AppRoot root = cached;
        if (root == null) {
            String relay = null;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                relay = meta != null ? meta.getString(RELAY_KEY) : null;
            } catch (PackageManager.NameNotFoundException e) {
                relay = null;
            }
            root = new AppRoot(relay);
            cached = root;
        }
        return root;
    }
}
