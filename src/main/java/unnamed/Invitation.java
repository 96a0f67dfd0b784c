/*
 * Guards one request with a 15-second budget. The constructor stamps the start time from
 * NanoClock, schedules a timeout action, runs the body with a handle to this object and then
 * checks the deadline; if any step throws, it closes everything. checkDeadline is the shared gate
 * used by track, complete and remainingMillis. close runs only once and closes every resource
 * registered through track.
 */
package unnamed;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Invitation implements AutoCloseable {
   public final long issuedAtNanos;
   public final Task transport;
   public final ScheduledFuture timeoutTask;
   public final AtomicBoolean closed;
   public final AtomicBoolean expired;
   public final ArrayList closeables;

   public Invitation(Task transport, Transform body) {
      NanoClock clock = NanoClock.INSTANCE;
      this.transport = transport;
      this.issuedAtNanos = ((Number)clock.call()).longValue();
      this.closed = new AtomicBoolean();
      this.expired = new AtomicBoolean();
      this.closeables = new ArrayList();
      // The timer is scheduled before the body runs, so it covers the body as well; close cancels
      // it.
      this.timeoutTask = RelayMembershipClient.scheduler.schedule(new ActionRunnable(23, this), 15000L, TimeUnit.MILLISECONDS);
      try {
         body.apply(new DispatchTask6(29, this));
         this.checkDeadline();
      } catch (Throwable e) {
         this.close();
         throw e;
      }
   }

   @Override
   public void close() {
      // compareAndSet lets only the first caller, on any thread, cancel the timer and close the
      // resources. Later calls do nothing.
      if(this.closed.compareAndSet(false, true)) {
         this.timeoutTask.cancel(false);
         Iterable pending;
         synchronized(this) {
            // The list is copied and cleared under the monitor but closed outside it, so track
            // never waits on a slow resource close.
            pending = ListUtil.copyList(this.closeables);
            this.closeables.clear();
         }

         for(AutoCloseable resource : (Iterable<AutoCloseable>)pending) {
            try {
               ResourceUtils.closeResource(resource);
            } catch (Throwable ignored) {
               // a failing resource must not keep the others open
            }
         }
      }
   }

   public final synchronized void track(AutoCloseable resource) {
      if(this.closed.get()) {
         HashUtil.closeAny(resource);
         // Once closed, the resource is closed at once, and checkDeadline then throws the timeout
         // or reaches the CLOSED report.
         this.checkDeadline();
      }

      this.closeables.add(resource);
   }

   public final void checkDeadline() {
      try {
         // transport.call() runs first, so its failure propagates before the clock is read.
         this.transport.call();
         long elapsed = ((Number)NanoClock.INSTANCE.call()).longValue() - this.issuedAtNanos;
         AtomicBoolean expired = this.expired;
         // A negative elapsed time also counts as expired, and the expired flag latches, so every
         // later check fails too. For example, exactly 15,000,000,000 ns elapsed is already over
         // budget.
         if(expired.get() || elapsed < 0L || elapsed >= 15000000000L) {
            expired.set(true);
            this.close();
            throw new SocketTimeoutException("Invitation deadline");
         }

         boolean isClosed = this.closed.get();
         ImmutableEnumList catalog = new ImmutableEnumList(ErrorKind2.values());
         if(!isClosed) {
            return;
         }

         ErrorReporter.report(ErrorKind2.CLOSED);
      } catch (Throwable thrown) {
         // sneakyThrow passes checked failures such as SocketTimeoutException through unwrapped,
         // although the method declares none.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Marks the request as done once its result has been verified: the deadline is checked one last
    * time and the timer stops, while the tracked resources stay open until close.
    */
   public final void complete() {
      this.checkDeadline();
      this.timeoutTask.cancel(false);
   }

   public final int remainingMillis() {
      this.checkDeadline();
      long budget = 15000L * 1000000L;
      NanoClock clock = NanoClock.INSTANCE;
      // Example: 4.2 s after issue, (15,000,000,000 − 4,200,000,000) / 1,000,000 gives 10,800 ms.
      // At 14.9995 s the division gives 0, and the clamp bounds of 1 and 15000 raise it to 1.
      return (int)FieldElement.clamp((budget - (((Number)clock.call()).longValue() - this.issuedAtNanos)) / 1000000L, 1L, 15000L);
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
