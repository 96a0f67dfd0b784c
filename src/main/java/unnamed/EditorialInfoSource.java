/*
 * Lazily produces one InfoFetcher resource per instance, chosen by kind, through the fetcher's
 * Android context and its cached holders. Cases 3 and 6 and the default case read from the
 * fetcher's infoFile, executorHolder and preferences holders. The other cases build a new object
 * on every call. Any checked exception escapes unchanged through sneakyThrow, because get declares
 * none.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * kind selects the result: 0 the info file, 1 the preferences, 2 the bundled asset bytes, 3 the
 * stored file bytes, 5 a new single-thread scheduled executor, 6 the fetcher's shared executor, any
 * other the last attempt time.
 */
public final class EditorialInfoSource implements Task {
    public final int kind;
    public final InfoFetcher context;

    public EditorialInfoSource(InfoFetcher context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            switch (this.kind) {
                case 0: {
                    InfoFetcher info = this.context;
                    // getNoBackupFilesDir keeps this file out of automatic backups. AtomicFile
                    // gives atomic replace semantics for writers.
                    return new AtomicFile(new File(info.context.getNoBackupFilesDir(), "draranex-editorial/info-v1.json"));
                }
                case 1: {
                    InfoFetcher info2 = this.context;
                    // Mode 0 is Context.MODE_PRIVATE.
                    return info2.context.getSharedPreferences("draranex-editorial-v1", 0);
                }
                case 2: {
                    InfoFetcher info3 = this.context;
                    InputStream open = info3.context.getAssets().open("info-v1.json");
                    byte[] a;
                    try {
                        a = InfoFetcher.readBytes(open, Long.MAX_VALUE);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            Objects2.closeFinally(open, th);
                        }
                    }
                    open.close();
                    return a;
                }
                case 3: {
                    InfoFetcher info4 = this.context;
                    FileInputStream openRead;
                    try {
                        openRead = ((AtomicFile) info4.infoFile.getValue()).openRead();
                    } catch (FileNotFoundException unused) {
                        return null;
                    }
                    try {
                        byte[] a2;
                        try {
                            a2 = InfoFetcher.readBytes(openRead, Long.MAX_VALUE);
                        } catch (Throwable th2) {
                            try {
                                throw th2;
                            } finally {
                                Objects2.closeFinally(openRead, th2);
                            }
                        }
                        openRead.close();
                        return a2;
                    } catch (FileNotFoundException unused2) {
                        return null;
                    }
                }
                case 5:
                    // Every call builds a new executor. The caller owns it and must shut it down.
                    return java.util.concurrent.Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory3(30));
                case 6:
                    return this.context.executorHolder.getValue();
                default: {
                    InfoFetcher info5 = this.context;
                    // Returns 0 when no attempt time has been stored.
                    return Long.valueOf(((SharedPreferences) info5.preferences.getValue()).getLong("lastAttemptMs", 0L));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Erasure makes the cast unchecked, so a checked throwable is rethrown without being declared.
     * The RuntimeException return type lets callers write "throw sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
