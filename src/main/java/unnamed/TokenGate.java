/*
 * Gates use of a 32-byte secret on two conditions: its own enabled flag, which starts true, and a
 * SwitchSupplier queried on every isReady call.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TokenGate {
   public final String label;
   public final byte[] secret;
   public final SwitchSupplier source;
   public final AtomicBoolean enabled;

   public TokenGate(String label, byte[] secret, SwitchSupplier source) {
      this.label = label;
      this.source = source;
      // The secret is copied before the length check, so later changes to the caller's array do
      // not reach the gate; any length other than 32 fails the requirement.
      byte[] copy = Arrays.copyOf(secret, secret.length);
      if (!(copy.length == 32)) {
         ErrorReporter.requireFailed("Failed requirement.");
         throw null;
      } else {
         this.secret = copy;
         this.enabled = new AtomicBoolean(true);
      }
   }

   /** Whether the gate was already shut (its control session closed): a failure then needs no further teardown. */
   public final boolean isSet() {
      return !this.enabled.get();
   }

   public final boolean isReady() {
      // Both conditions must hold: the gate is still enabled and the supplier currently returns
      // true.
      return this.enabled.get() && (Boolean)this.source.get();
   }
}
