/*
 * Wraps an Android CancellationSignal in a no-argument callable, so invoking the callable cancels
 * that signal. The constructor stores a variant number with the signal, and each call yields the
 * shared UnitType.a value.
 */
package unnamed;

import android.os.CancellationSignal;

public final class CancellationTask implements KotlinFunction0 {
   public final int variant;
   public final CancellationSignal signal;

   public CancellationTask(CancellationSignal signal, int variant) {
      super();
      this.variant = variant;
      this.signal = signal;
   }

   /**
    * Both variants cancel the signal and return UnitType.a.
    */
   @Override
   public final Object a() {
      int variant = this.variant;
      UnitType result = UnitType.a;
      CancellationSignal signal = this.signal;
      switch (variant) {
         case 0:
            signal.cancel();
            return result;
         default:
            signal.cancel();
            return result;
      }
   }
}
