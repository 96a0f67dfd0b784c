/*
 * Carries one account request's inputs to a later run. The run checks a stored match verdict
 * against the activity's validity gate. It then hands everything, the verdict included, to the
 * activity's static deliverResult. Every field is set once in the constructor, and run is the only
 * method that reads them.
 */
package unnamed;

import org.draranex.app.DraraNexAccountActivity;

public final class AccountTask implements Runnable {
   public final DraraNexAccountActivity activity;
   public final Verdict binding;
   public final long requestId;
   public final Object payload;
   public final Transform onSuccess;
   public final Transform onError;
   public final RegexPattern result;
   public final Task callback;
   public final String token;

   public AccountTask(
      DraraNexAccountActivity activity,
      Verdict binding,
      long requestId,
      Object payload,
      Transform onSuccess,
      Transform onError,
      RegexPattern result,
      Task callback,
      String token
   ) {
      this.activity = activity;
      this.binding = binding;
      this.requestId = requestId;
      this.payload = payload;
      this.onSuccess = onSuccess;
      this.onError = onError;
      this.result = result;
      this.callback = callback;
      this.token = token;
   }

   @Override
   public void run() {
      DraraNexAccountActivity activity = this.activity;
      ValidityStamp gate = activity.privacyShield;
      Verdict binding = this.binding;
      // The verdict only counts while the gate still considers its key current.
      Boolean verdict = gate.matchesStamp(binding.generation) ? binding.matches : null;
      // A stale generation passes null rather than false, so deliverResult receives an absent
      // verdict instead of a negative one.
      DraraNexAccountActivity.deliverResult(
         activity, this.requestId, this.payload, this.onSuccess, this.onError, this.result, this.callback, this.token, verdict
      );
   }
}
