/*
 * Acts as a two-argument completion callback whose behaviour depends on kind. Its seven captured
 * objects are cast to different types per kind, so the constructor's argument order must match the
 * branch. Kind 0 finishes preparing one encrypted blob from a derived secret under the host's
 * state lock. Any other kind cleans up after a relay task ends, whether or not it failed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PrepareTask implements BinaryOperation {
    public final int kind;
    public final Object entries;
    public final Object owner;
    public final Object executor;
    public final Object waiter;
    public final Object lock;
    public final Object label;
    public final Object cache;

    public PrepareTask(Object entries, Object owner, Object executor, Object waiter, Object lock, Object label, Object cache, int kind) {
        this.kind = kind;
        this.entries = entries;
        this.owner = owner;
        this.executor = executor;
        this.waiter = waiter;
        this.lock = lock;
        this.label = label;
        this.cache = cache;
    }

    @Override
    public final Object accept(Object value, Object result) {
        switch (kind) {
            case 0: {
                ArrayList blobs = (ArrayList) entries;
                ConditionHost host = (ConditionHost) owner;
                PairHolder pair = (PairHolder) executor;
                Controller sendingContext = (Controller) waiter;
                DispatchTask3 dispatchTask3 = (DispatchTask3) lock;
                String stateLabel = (String) label;
                ResourceSpec resourceSpec = (ResourceSpec) cache;
                // value is the blob's index in the captured list, and result is the secret derived
                // for that blob.
                int index = (Integer) value;
                BlobSecret sharedSecret = (BlobSecret) result;
                EncryptedBlob encryptedBlob = (EncryptedBlob) blobs.get(index);
                byte[] secret = sharedSecret.getSecret();
                // The stored secret is the context bytes followed by the raw secret.
                byte[] combined = ByteArrays.concat(sharedSecret.context.getBytes(), secret);
                try {
                    synchronized (host.stateLock) {
                        host.ensureBound(pair, sendingContext);
                        // The check runs only after the binding is ensured. If it returns false,
                        // nothing is recorded and IllegalStateException is thrown, and the finally
                        // block still zeroes the buffers.
                        if (((Boolean) dispatchTask3.run()).booleanValue()) {
                            host.recordState("PREPARED", sendingContext, host.currentGeneration(), encryptedBlob.kind, stateLabel, combined, dispatchTask3);
                            // A copy goes into preparedSecrets, keyed by blob kind, because
                            // combined itself is zeroed in the finally block.
                            resourceSpec.preparedSecrets.put(encryptedBlob.kind, Arrays.copyOf(combined, combined.length));
                        } else {
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                } finally {
                    // Key material is wiped whether or not preparation succeeded.
                    Arrays.fill(combined, 0, combined.length, (byte) 0);
                    Arrays.fill(secret, 0, secret.length, (byte) 0);
                }
                return Unit.INSTANCE;
            }
            default: {
                RelayConnection connection = (RelayConnection) entries;
                CompletableFuture future = (CompletableFuture) owner;
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                Runnable task = (Runnable) waiter;
                AtomicBoolean firstFlag = (AtomicBoolean) lock;
                Task callback = (Task) label;
                AtomicBoolean secondFlag = (AtomicBoolean) cache;
                Throwable error = (Throwable) result;
                // The future leaves the pending set on every completion. On an error, the queued
                // task is also removed from the pool and the connection is closed before
                // onTaskDone runs.
                connection.pending.remove(future);
                if (error != null) {
                    pool.remove(task);
                    connection.close();
                }
                RelayConnection.onTaskDone(firstFlag, callback, secondFlag);
                return Unit.INSTANCE;
            }
        }
    }
}
