package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Document work on the media worker: an exchange with a document provider runs there under the
 * media deadline and cancellation, and a document's display name is looked up.
 */
public final class PoolHelper {
    /** The media worker the exchanges run on. */
    public static final ThreadPoolExecutor executor = BitmapUtils.decodeExecutor;

    /**
     * Runs the exchange under the media deadline with the guard's cancellation signal, so a
     * timeout or cancel aborts the provider; a result that arrives too late goes to release. The
     * exchange publishes its open descriptor in a slot of its own (the guard's slot holds asset
     * descriptors only).
     */
    public static byte[] readDocument(Action2 release, CallbackDispatcher exchange) {
        return (byte[]) BitmapUtils.runWithTimeout(release, new TaggedCallback(exchange, null, 0L, 14));
    }

    /** The provider's display name of the document, or null when it has none. */
    public static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
