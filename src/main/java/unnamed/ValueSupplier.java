package unnamed;

public final class ValueSupplier implements Task {
   public final int captureMode;
   public final JournalStore store;

   public ValueSupplier(JournalStore store, int captureMode) {
      this.captureMode = captureMode;
      this.store = store;
   }

   @Override
   public final Object call() {
      // Mode 0 runs bootstrap(). Every other mode value, not just 1, falls through to read().
      try {
         switch(this.captureMode) {
         case 0:
            return this.store.bootstrap();
         default:
            return this.store.read();
         }
      } catch (Exception e) {
         // Checked I/O and keystore failures pass through unchanged.
         Constants.rethrow(e);
         return null;
      }
   }
}
