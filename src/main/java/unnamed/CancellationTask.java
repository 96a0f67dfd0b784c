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
    * Both variants cancel the signal and return uy1.a.
    */
   @Override
   public final Object a() {
      int variant = this.variant;
      uy1 result = uy1.a;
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
