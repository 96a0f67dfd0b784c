/*
 * Unchecked state exception carrying a StorageStatus, whose enum name appears in the message.
 */
package unnamed;

public final class PrivateTableOperationException extends IllegalStateException {
   public final StorageStatus kind;

   public PrivateTableOperationException(StorageStatus kind) {
      super("Private table operation rejected: " + kind.name());
      this.kind = kind;
   }
}
