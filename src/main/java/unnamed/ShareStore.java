package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The records a share session keeps (local objects, copies, comments, receipts, withdrawals),
 * read from and written to the table's encrypted store.
 */
public final class ShareStore {
   public final StoreBackend backend;

   public ShareStore(EncryptedStore keyring) {
      this.backend = new StoreBackend(keyring);
   }

   /** A snapshot of the stored records, in store order. */
   public List entries() {
      EncryptedStore writer = this.backend.writer;
      synchronized (writer.lock) {
         List entries = writer.entries;
         return entries == null ? new ArrayList() : new ArrayList(entries);
      }
   }

   public List records() {
      return this.entries();
   }
}
