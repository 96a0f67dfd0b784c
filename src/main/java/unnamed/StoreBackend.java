package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The write side of a share store: the encrypted store records are appended to, and the batch of
 * keys still waiting to be written with the time it was opened (both empty while nothing waits).
 * A write goes through only while neither has moved since the writer looked.
 */
public final class StoreBackend {
   public final EncryptedStore writer;
   public final AtomicReference pendingSince = new AtomicReference();
   public final AtomicReference pendingKeys = new AtomicReference();

   public StoreBackend(EncryptedStore writer) {
      this.writer = writer;
   }
}
