package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.draranex.app.DraraNexApplication;

/**
 * The "idee, funzionamento e limiti" pages: the bundled info-v1.json, a newer copy fetched from the
 * web and cached under the no-backup directory, and the time of the last fetch attempt. The
 * editorial chain resolves the newest of the bundled and cached bundles.
 */
public final class InfoFetcher {
    /** Largest body accepted from the web: 128 KiB. */
    public static final int MAX_BODY = 131072;

    public final DraraNexApplication context;
    /** The cached copy, draranex-editorial/info-v1.json. */
    public final SafeLazy infoFile;
    public final SafeLazy fileHolder;
    /** Preferences "draranex-editorial-v1" (lastAttemptMs). */
    public final SafeLazy preferences;
    public final SafeLazy prefsHolder;
    /** One daemon thread for fetches and their watchdog. */
    public final SafeLazy executorHolder;
    public final Task executorSupplier;
    public final LazyChainHolder editorial;

    public InfoFetcher(DraraNexApplication context) {
        this.context = context;
        this.infoFile = new SafeLazy(new EditorialInfoSource(this, 0));
        this.fileHolder = infoFile;
        this.preferences = new SafeLazy(new EditorialInfoSource(this, 1));
        this.prefsHolder = preferences;
        this.executorHolder = new SafeLazy(new EditorialInfoSource(this, 5));
        this.executorSupplier = new EditorialInfoSource(this, 6);
        this.editorial = new LazyChainHolder(new EditorialInfoSource(this, 2), new EditorialInfoSource(this, 3),
                new TaskDispatcher(this, 0), new EditorialInfoSource(this, 4), new TaskDispatcher(this, 1),
                new TaskSupplier(0, this, InfoFetcher.class, "fetch", "fetch()[B", 21), new TaskDispatcher(this, 2));
    }

    /** Reads the whole stream, failing once more than limit bytes arrive. */
    public static byte[] readBytes(InputStream input, long limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long total = 0L;
        int read;
        while ((read = input.read(buffer)) != -1) {
            total += read;
            if (total > limit) {
                throw new IOException("Body too large");
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Reads a fetched body of at most MAX_BODY bytes, failing once the deadline (System.nanoTime) passes. */
    public static byte[] readBody(InputStream input, long deadlineNs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            if (System.nanoTime() >= deadlineNs) {
                throw new IOException("Deadline passed");
            }
            if (out.size() + read > MAX_BODY) {
                throw new IOException("Body too large");
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
