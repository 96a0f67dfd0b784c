/*
 * Wraps a stream connection with a size-checked send path, chunked reads, a health check and an
 * orderly close. send and request hand their work to schedule, which runs it on the connection's
 * serial executor with a deadline and closes the whole object if submission throws. activeCount
 * tracks operations in flight under lock, and release decrements it. close runs its body once: it
 * marks closing, closes the connection or its pending connect task, queues a cleanup task on the
 * connection's executor, and leaves the final step to FutureCompletion2.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Disposable implements AutoCloseable {
   public final StreamConnection connection;
   // The stream again, as the readers that ask it for more input and the TLS setup read it.
   public final StreamConnection input;
   public final StreamConnection dataAccess;
   public final byte[] buffer;
   public final ReflectiveAction healthCheck;
   public final Executor executor;
   public final DispatchAction sender;
   /**
    * True until the first close call; getAndSet in close makes the cleanup body run only once.
    */
   public final AtomicBoolean open;
   public final CompletableFuture ready;
   public final Object lock;
   /**
    * Guarded by lock; together with closing it decides when drained completes.
    */
   public int activeCount;
   public boolean closing;
   public final CompletableFuture drained;
   public final TaskScheduler scheduler;
   /**
    * Monotonic start time that isHealthy uses for its age limit.
    */
   public final long createdNanos;
   public final LinkedHashSet pending;
   /**
    * Gate for send: while it is true, any further send fails at once with CAPACITY.
    */
   public final AtomicBoolean sending;
   public final CompletableFuture closedFuture;
   /** Completes once close has run its cleanup, the callbacks and every active operation. */
   public final CompletableFuture completion = new CompletableFuture();
   public final RingBufferHandler readCallback;
   public final RecoveryChannelHandler writeCallback;

   public Disposable(StreamConnection connection, byte[] buffer, ReflectiveAction healthCheck, BoundedExecutor executor, DispatchAction sender) {
      super();
      executor.getClass();
      this.connection = connection;
      this.input = this.dataAccess = connection;
      this.buffer = buffer;
      this.healthCheck = healthCheck;
      this.executor = executor;
      this.sender = sender;
      this.open = new AtomicBoolean(true);
      this.ready = new CompletableFuture();
      this.lock = new Object();
      this.drained = new CompletableFuture();
      this.scheduler = new DisposableScheduler(2, this);
      this.createdNanos = System.nanoTime();
      this.pending = new LinkedHashSet();
      this.sending = new AtomicBoolean(false);
      this.closedFuture = new CompletableFuture();
      this.readCallback = new RingBufferHandler(this);
      this.writeCallback = new RecoveryChannelHandler(this);
   }

   // Marks one operation as finished; completes the drain future once closing and idle.
   public static final void release(Disposable disposable) {
      synchronized (disposable.lock) {
         --disposable.activeCount;
         // Both conditions are needed: a drop to zero before close must not finish the drain, and
         // close completes it itself when already idle.
         if (disposable.activeCount == 0 && disposable.closing) {
            disposable.drained.complete(Unit.INSTANCE);
         }

      }
   }

   public final CompletableFuture send(Task apdu, byte[] data) {
      data.getClass();
      int length = data.length;
      // Accepts 1 to 16384 bytes; an empty or larger array fails with CONFIG before the send gate
      // is touched.
      if (1 <= length && length < 16385) {
         if (!this.sending.compareAndSet(false, true)) {
            return ProtocolUtil.failedFuture(ConnectionErrorCode.CAPACITY);
         } else {
            // The queued bytes are a copy, so later changes the caller makes to data do not reach
            // the send.
            byte[] copy = Arrays.copyOf(data, data.length);
            CompletableFuture appendChain = this.schedule(5000L, new DispatchAction(this, apdu, copy, 4));
            StepDispatcher result = new StepDispatcher(copy, this, 10);
            appendChain.whenComplete(new ConsumerAdapter(result, 21));
            return appendChain;
         }
      } else {
         return ProtocolUtil.failedFuture(ConnectionErrorCode.CONFIG);
      }
   }

   @Override
   public final void close() {
      // Only the first caller gets past this; every later call returns at once.
      if (!this.open.getAndSet(false)) {
         return;
      }

      synchronized(this.lock) {
         this.closing = true;
         // If nothing is in flight, the drain completes here, because no release call will come to
         // do it.
         if (this.activeCount == 0) {
            this.drained.complete(Unit.INSTANCE);
         }
      }

      // Anything waiting on closedFuture sees a ClosedException with CLOSED.
      this.closedFuture.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
      Subscriber registry = this.connection.registry;
      registry.getClass();
      Connection3 connectTask = registry.lookup("connect");
      // A pending connect task is closed in place of the connection itself.
      if (connectTask != null) {
         connectTask.close();
      } else {
         this.connection.close();
      }

      Callback3 callbacks = this.connection.callbacks;
      callbacks.getClass();
      ExecutorHandle connectionExecutor = this.connection.executor();
      connectionExecutor.getClass();
      CompletableFuture cleanupFuture = ProtocolUtil.bridgeToFuture(callbacks, connectionExecutor);
      ExecutorHandle cleanupExecutor = this.connection.executor();
      cleanupExecutor.getClass();
      DispatchTask6 cleanupTask = new DispatchTask6(21, this);
      CompletableFuture killFuture = new CompletableFuture();
      AtomicBoolean ran = new AtomicBoolean(false);
      AtomicBoolean cancelled = new AtomicBoolean(false);
      SerialExecutor serial = (SerialExecutor)cleanupExecutor;
      Renderer cleanupStep = serial.terminationHooks;
      CancelTask cancelTask = new CancelTask(cleanupExecutor, cancelled, killFuture, ran, cleanupTask);
      // On an already terminated executor, the cleanup goes straight to scheduleIfTerminated;
      // otherwise cancelTask is registered as a termination hook before the cleanup is submitted.
      if (serial.isTerminated()) {
         ProtocolUtil.scheduleIfTerminated(cleanupExecutor, cancelled, killFuture, ran, cleanupTask);
      } else {
         cleanupStep.add(cancelTask);

         try {
            serial.execute(new OnceRunnable(ran, cleanupTask, killFuture, 0));
         } catch (RejectedExecutionException e) {
            if (serial.isTerminated()) {
               ProtocolUtil.scheduleIfTerminated(cleanupExecutor, cancelled, killFuture, ran, cleanupTask);
            } else if (!serial.isShuttingDown()) {
               killFuture.completeExceptionally(e);
            }
         } catch (Exception e) {
            killFuture.completeExceptionally(e);
         }

         ProtocolUtil.scheduleIfTerminated(cleanupExecutor, cancelled, killFuture, ran, cleanupTask);
      }

      StepDispatcher cleanupKiller = new StepDispatcher(cleanupStep, cancelTask, 15);
      killFuture.whenComplete(new BiConsumerDispatcher(cleanupKiller, 19));
      // Final shutdown runs once the cleanup task, the callbacks and all active operations are done.
      CompletableFuture shutdownCondition = CompletableFuture.allOf(killFuture, cleanupFuture, this.drained);
      FutureCompletion2 shutdownStep = new FutureCompletion2(this, 0);
      shutdownCondition.whenComplete(new ConsumerAdapter(shutdownStep, 23));
   }

   public final CompletableFuture request(int size, boolean finalChunk, long timeoutMs) {
      // Chunk sizes must be 1 to 16384, the same range send enforces; outside it the result is a
      // CONFIG failure.
      if (1 <= size && size < 16385) {
         return this.schedule(timeoutMs, new PageRequest(this, size, finalChunk));
      } else {
         return ProtocolUtil.failedFuture(ConnectionErrorCode.CONFIG);
      }
   }

   /**
    * The first argument is the timeout the callers pass (timeoutMs from request, 5000 from send),
    * turned into a deadline before the step is built.
    */
   public final CompletableFuture schedule(long now, Transform task) {
      CompletableFuture resultFuture = new CompletableFuture();
      long deadline = ProtocolUtil.deadlineNanos(now);

      try {
         ExecutorHandle connectionExecutor = this.connection.executor();
         DisposableStep scheduled = new DisposableStep(this, resultFuture, deadline, task, 5);
         ((SerialExecutor)connectionExecutor).execute(scheduled);
         return resultFuture;
      } catch (Exception e) {
         resultFuture.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
         this.close();
         return resultFuture;
      }
   }

   public final boolean isActive() {
      return this.open.get();
   }

   // Healthy while open, the check passes and the connection is younger than two hours.
   public final boolean isHealthy() {
      if (this.open.get()) {
         ReflectiveAction checker = this.healthCheck;
         Object outcome;
         try {
            // A check that throws is recorded as a Failure and counts as unhealthy.
            outcome = checker.invoke();
         } catch (Throwable e) {
            outcome = new Failure(e);
         }
         Boolean fallback = Boolean.FALSE;
         if ((Boolean)(outcome instanceof Failure ? fallback : outcome)) {
            long ageNanos = System.nanoTime() - this.createdNanos;
            // A negative difference fails this range test too.
            if (0L <= ageNanos && ageNanos < 7200000000000L) {
               return true;
            }
         }
      }

      return false;
   }
}
