package unnamed;

public final class AccountOperationException extends IllegalStateException {
   public final ProtocolErrorCode kind;
   // The vault reads the kind as code.
   public final ProtocolErrorCode code;

   /**
    * kind is kept so callers can branch on it; a null kind throws while building the message.
    */
   public AccountOperationException(ProtocolErrorCode kind) {
      super("Nuvora account operation rejected: " + kind.name());
      this.kind = this.code = kind;
   }
}
