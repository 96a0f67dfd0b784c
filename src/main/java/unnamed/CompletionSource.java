package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * The handle of an open notification listen: completion completes when the listen ends, and
 * closing the handle cancels it. The relay binding a notification transport opens (RelayHandle)
 * is one.
 */
public class CompletionSource extends ScheduledHandle {
    public final CompletableFuture completion;

    public CompletionSource(CompletableFuture completion) {
        super(completion, 2);
        this.completion = completion;
    }
}
