/*
 * Keeps the application context, a main-looper Handler, a release task and the current
 * ToneGenerator, which starts out null.
 */
package unnamed;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

public final class ToneController {
   public final Context appContext;
   public final CertificateBase gate;
   public final Handler handler;
   public final ActionRunnable releaseTask;
   public ToneGenerator toneGenerator;

   public ToneController(Context context) {
      this.appContext = context.getApplicationContext();
      this.gate = new CertificateBase(21);
      this.handler = new Handler(Looper.getMainLooper());
      this.releaseTask = new ActionRunnable(15, this);
   }

   /**
    * Cancels any pending run of the release task first, then clears the field before releasing the
    * old generator, so any later call finds no generator; errors from release are ignored.
    */
   public final void releaseTone() {
      this.handler.removeCallbacks(this.releaseTask);
      ToneGenerator generator = this.toneGenerator;
      this.toneGenerator = null;
      if (generator != null) {
         try {
            generator.release();
         } catch (Throwable ignored) {
         }
      }
   }
}
