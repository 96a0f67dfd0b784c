/*
 * Wraps a MessageHandler around one Boolean flag that it reads through the account callable and
 * writes through the decrypt callback. It reads the flag before setting it to true, so the value
 * restored afterwards is the one seen on entry. That makes nested wrappers unwind correctly, and a
 * throwing delegate still restores the flag.
 */
package unnamed;

public final class Key2 implements MessageHandler {
   public final AccountCallable account;
   public final DecryptCallback decrypt;
   public final MessageHandler delegate;

   public Key2(AccountCallable account, DecryptCallback decrypt, MessageHandler delegate) {
      super();
      this.account = account;
      this.decrypt = decrypt;
      this.delegate = delegate;
   }

   // Sets the flag while the delegate runs and restores the previous value afterwards.
   @Override
   public final void onMessage(AccountTimingEvent event) {
      MessageHandler delegate = this.delegate;
      Boolean previous = (Boolean)this.account.call();
      DecryptCallback decrypt = this.decrypt;
      decrypt.invoke(true);

      try {
         delegate.onMessage(event);
      } finally {
         decrypt.invoke(previous);
      }

   }
}
