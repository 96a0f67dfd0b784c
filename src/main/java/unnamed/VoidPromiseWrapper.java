/*
 * Forwards every promise call to a delegate, and as a completion listener copies another
 * operation's outcome onto that delegate. Methods that mutate or register listeners return the
 * wrapper, so chained calls stay on it. operationComplete maps success, cancellation and failure
 * onto the delegate, passing LOGGER only when the delegate was not a VoidPromise at construction.
 * unvoid returns this when the delegate is not void; otherwise it wraps the delegate's unvoided
 * form.
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class VoidPromiseWrapper implements PromiseHandle, RemovableListener {
   public final PromiseHandle delegate;
   public final boolean logFailures;
   public static final Logger2 LOGGER;

   public VoidPromiseWrapper(PromiseHandle delegate) {
      boolean isVoidPromise;
      if (delegate instanceof VoidPromise) {
         isVoidPromise = true;
      } else {
         isVoidPromise = false;
      }

      Utils.requireNonNull((Object)delegate, "delegate");
      this.delegate = delegate;
      // True for any delegate that is not a VoidPromise; wrapping a VoidPromise gives false, and
      // then operationComplete passes a null logger.
      this.logFailures = isVoidPromise ^ true;
   }

   @Override
   public PromiseHandle addListener(CompletionListener listener) {
      // The wrapper is returned, not the delegate, so callers keep chaining on this object.
      this.delegate.addListener(listener);
      return this;
   }

   @Override
   public PromiseHandle removeListener(CompletionListener listener) {
      this.delegate.removeListener(listener);
      return this;
   }

   @Override
   public void operationComplete(EventHandle event) throws InterruptedException, ExecutionException {
      // The event must be a ChannelOperation; any other EventHandle fails with ClassCastException.
      ChannelOperation operation = (ChannelOperation)event;
      Logger2 logger;
      if (this.logFailures) {
         logger = LOGGER;
      } else {
         logger = null;
      }

      boolean succeeded = operation.isSuccess();
      PromiseHandle target = this.delegate;
      if (succeeded) {
         PromiseUtil.notifySuccess(target, (Void)operation.get(), logger);
      } else if (operation.isCancelled()) {
         // The delegate is cancelled without interrupting. If that fails and logging is on, the
         // warning tells whether it had already succeeded (no cause) or already failed, and
         // includes the cause.
         if (!target.cancel(false) && logger != null) {
            Throwable cause = target.cause();
            if (cause == null) {
               logger.warnWithArg(target, "Failed to cancel promise because it has succeeded already: {}");
               return;
            }

            logger.warnWithCause("Failed to cancel promise because it has failed already: {}, unnotified cause:", target, cause);
         }
      } else {
         PromiseUtil.notifyFailure(target, operation.cause(), logger);
      }
   }

   @Override
   public PromiseHandle unvoid() {
      PromiseHandle target = this.delegate;
      // A non-void delegate already fits, so this is returned; otherwise a new wrapper computes
      // its own logFailures from the unvoided delegate.
      return target.isVoid() ^ true ? (VoidPromiseWrapper)this : new VoidPromiseWrapper(target.unvoid());
   }

   @Override
   public boolean isVoid() {
      return this.delegate.isVoid();
   }

   @Override
   public Object getNow() {
      // Results are cast to Void, so the delegate's value must be null or a Void.
      return (Void)this.delegate.getNow();
   }

   @Override
   public boolean cancel(boolean mayInterrupt) {
      return this.delegate.cancel(mayInterrupt);
   }

   @Override
   public boolean isCancelled() {
      return this.delegate.isCancelled();
   }

   @Override
   public boolean isDone() {
      return this.delegate.isDone();
   }

   @Override
   public PromiseHandle setSuccess() {
      this.delegate.setSuccess();
      return (VoidPromiseWrapper)this;
   }

   @Override
   public boolean trySuccess(Object result) {
      Void value = (Void)result;
      return this.delegate.trySuccess(value);
   }

   @Override
   public Object get() throws ExecutionException, InterruptedException {
      return (Void)this.delegate.get();
   }

   @Override
   public Object get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
      return (Void)this.delegate.get(timeout, unit);
   }

   @Override
   public Throwable cause() {
      return this.delegate.cause();
   }

   @Override
   public boolean isSuccess() {
      return this.delegate.isSuccess();
   }

   @Override
   public boolean isCancellable() {
      return this.delegate.isCancellable();
   }

   @Override
   public PromiseHandle setFailure(Throwable cause) {
      this.delegate.setFailure(cause);
      return (VoidPromiseWrapper)this;
   }

   @Override
   public boolean tryFailure(Throwable cause) {
      return this.delegate.tryFailure(cause);
   }

   @Override
   public NetChannel channel() {
      return (NetChannel) this.delegate.channel();
   }

   @Override
   public PromiseHandle await() throws InterruptedException {
      this.delegate.await();
      return this;
   }

   @Override
   public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
      return this.delegate.await(timeout, unit);
   }

   @Override
   public boolean setUncancellable() {
      return this.delegate.setUncancellable();
   }

   static {
      // One logger named after this class, shared by all instances.
      LOGGER = LoggerFactory3.getLogger(VoidPromiseWrapper.class.getName());
   }
}
