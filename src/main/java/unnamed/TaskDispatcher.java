/*
 * One function object in which kind picks among three actions on shared dependencies. Kind 0
 * writes a byte array atomically to a file, kind 1 stores a value under lastAttemptMs in
 * preferences, and any other kind submits a Runnable to an executor. Every branch returns Unit on
 * success, and failures are rethrown unwrapped, checked ones included.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

public final class TaskDispatcher implements Transform {
    public final int kind;

    public final InfoFetcher deps;

    public TaskDispatcher(InfoFetcher deps, int kind) {
        this.kind = kind;
        this.deps = deps;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Unit unit = null;
            switch (this.kind) {
                case 0:
                    byte[] data = (byte[]) obj;
                    data.getClass();
                    SafeLazy safeLazy = this.deps.fileHolder;
                    File parentFile = ((AtomicFile) safeLazy.getValue()).getBaseFile().getParentFile();
                    parentFile.getClass();
                    // The parent directory must exist or be created; otherwise the call fails with
                    // Check failed and nothing is written.
                    if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                        ThrowHelpers.throwIllegalState("Check failed.");
                    } else {
                        FileOutputStream startWrite = ((AtomicFile) safeLazy.getValue()).startWrite();
                        try {
                            // AtomicFile writes to a separate stream. finishWrite commits it, and
                            // on any error failWrite discards it so the file keeps its previous
                            // contents.
                            startWrite.write(data);
                            ((AtomicFile) safeLazy.getValue()).finishWrite(startWrite);
                            unit = Unit.INSTANCE;
                        } catch (Exception e) {
                            ((AtomicFile) safeLazy.getValue()).failWrite(startWrite);
                            throw e;
                        }
                    }
                    return unit;
                case 1:
                    long longValue = (Long) obj;
                    // commit() writes synchronously and returns whether it succeeded, and a false
                    // result fails with Check failed.
                    if (((SharedPreferences) this.deps.prefsHolder.getValue()).edit().putLong("lastAttemptMs", longValue).commit()) {
                        unit = Unit.INSTANCE;
                    } else {
                        ThrowHelpers.throwIllegalState("Check failed.");
                    }
                    return unit;
                default:
                    Runnable runnable = (Runnable) obj;
                    runnable.getClass();
                    ((ExecutorService) this.deps.executorHolder.getValue()).execute(runnable);
                    return Unit.INSTANCE;
            }
        } catch (Throwable error) {
            // sneakyThrow rethrows the original throwable without wrapping it.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as IOException from the file write) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
