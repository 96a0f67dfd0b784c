package unnamed;

import android.app.Activity;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads the recovery file the user picked. Files are 1 byte to 4 MiB; an empty, missing or larger
 * file fails. The read buffer is wiped afterwards.
 */
public final class UriTask implements Task {
    public static final int MAX_BYTES = 4194304;

    public final Activity activity;
    public final Uri uri;
    public final int kind;

    public UriTask(Activity activity, Uri uri, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new FileNotFoundException("Recovery file unavailable");
            }
            int total = 0;
            int read;
            while ((read = input.read(buffer)) >= 0) {
                total += read;
                if (total > MAX_BYTES) {
                    throw new IOException("Recovery file too large");
                }
                out.write(buffer, 0, read);
            }
            if (total == 0) {
                throw new IOException("Recovery file is empty");
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the recovery file", e);
        } finally {
            Arrays.fill(buffer, (byte) 0);
        }
    }
}
