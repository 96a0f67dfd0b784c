package unnamed;

import android.os.Build;

/** Platform facts read once at class load. sdkInt is null when the platform level is unknown (not on a device). */
public final class BuildInfo {
    public static final Integer sdkInt = readSdkInt();

    private BuildInfo() {
    }

    private static Integer readSdkInt() {
        try {
            int level = Build.VERSION.SDK_INT;
            return level > 0 ? Integer.valueOf(level) : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
