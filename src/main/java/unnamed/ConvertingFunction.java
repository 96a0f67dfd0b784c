/*
 * Performs one conversion chosen by the variant fixed at construction, casting the stored receiver
 * and the argument to what that case needs. Case 0 passes the number's long value to a static
 * helper, and case 1 encodes a membership from bytes. Case 2 registers or runs a task for a timed
 * operation, and case 3 returns a 64-byte signature over a prefixed body. Any other variant routes
 * a notice frame into a relay session's bounded queue.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public final class ConvertingFunction extends CallableReference implements Transform {
   /**
    * Selects the convert branch: 0 to 3 pick the matching case, and every other value picks the
    * notice-routing default.
    */
   public final int variant;

   public ConvertingFunction(int arity, Object receiver, Class ownerClass, String name, String signature, int variant) {
      super(arity, receiver, ownerClass, name, signature);
      this.variant = variant;
   }

   @Override
   public final Object convert(Object p1) {
      int variant = this.variant;
      boolean runNow = true;
      switch (variant) {
         case 0: {
            long l = ((Number) p1).longValue();
            ((RandomUtils) this.receiver).getClass();
            return RandomUtils.nextLongAboveHalf(l);
         }
         case 1: {
            byte[] data = (byte[]) p1;
            // getClass on a null array throws NullPointerException before anything is encoded.
            data.getClass();
            MembershipCodec codec = (MembershipCodec) this.receiver;
            MembershipCodec instance = MembershipCodec.INSTANCE;
            return MembershipCodec.encodeMembership(4, data, null);
         }
         case 2: {
            Task task = (Task) p1;
            task.getClass();
            TimedFuture queue = (TimedFuture) this.receiver;
            synchronized (queue.lock) {
               // The counter rises on every call, including calls that run the task at once: the
               // first two calls pass, and the third sees 3 and throws.
               if (++queue.counter > 2) {
                  throw new IllegalStateException("Check failed.");
               }
               // not cancelled yet: keep the cancel hook until the timed operation ends
               if (queue.cancelReason == null) {
                  queue.callbacks.add(task);
                  runNow = false;
               }
            }
            // runNow stays true only when a cancel reason was already set; a rejected submission
            // is swallowed, so the task then never runs.
            if (runNow) {
               try {
                  ((ThreadPoolExecutor) queue.context.tertiary).execute(new RunnableTask(4, task));
               } catch (RejectedExecutionException ignored) {
               }
            }
            return Unit.INSTANCE;
         }
         case 3: {
            byte[] requestBody = (byte[]) p1;
            requestBody.getClass();
            NotifyCredentials sealKey = (NotifyCredentials) this.receiver;
            byte[] signature;
            // The closed check and the signing happen inside one block synchronized on the
            // credentials object, with no other block on that object in between.
            synchronized (sealKey) {
               boolean closed = sealKey.closed;
               ErrorKind2 kind = ErrorKind2.CLOSED;
               CborLimits params = RelayWire.DEFAULT_PARAMS;
               if (closed) {
                  throw new RelayServiceException(kind);
               }
               byte[] prefix = "DRARANEX-RELAY-ADMISSION-PROOF/1\0".getBytes(CharsetConstants.UTF_8);
               prefix.getClass();
               // The signed message is the fixed prefix string followed by the body; the body
               // alone is never signed.
               byte[] message = ByteArrays.concat(prefix, requestBody);
               signature = new byte[64];
               try {
                  byte[] secretKey = sealKey.secretKey;
                  SignatureUtil.sign(message.length, secretKey, message, signature);
               } finally {
                  // The concatenated copy is zeroed even if signing throws; requestBody itself is
                  // left as given.
                  Arrays.fill(message, 0, message.length, (byte) 0);
               }
            }
            return signature;
         }
         default: {
            SessionKeys frame = (SessionKeys) p1;
            frame.getClass();
            RelaySession subscription = (RelaySession) this.receiver;
            subscription.getClass();
            if (subscription.isReady()) {
               RelayNotificationTransport hub = subscription.owner;
               if (hub.relayTransport != null && frame.type == NotificationType.NOTICE) {
                  boolean queued = false;
                  synchronized (hub.monitor) {
                     // Readiness is checked again under the hub monitor, since it may have changed
                     // after the unlocked check above.
                     if (subscription.isReady()) {
                        DedupLimiter slots = hub.sink;
                        boolean reserved = false;
                        // at most 16 notices may be queued at once
                        synchronized (slots) {
                           if (!slots.closed) {
                              int used = slots.pending;
                              if (used < 16) {
                                 slots.pending = used + 1;
                                 reserved = true;
                              }
                           }
                        }
                        if (reserved) {
                           // A slot is reserved before offering; if the queue refuses the frame,
                           // the slot is handed back through release.
                           if (subscription.pending.offer(frame)) {
                              queued = true;
                           } else {
                              hub.sink.release();
                           }
                        }
                     }
                  }
                  // Any failure to queue closes both the frame and the session: a closed limiter,
                  // 16 slots taken, a session no longer ready, or a refused offer.
                  if (!queued) {
                     frame.close();
                     subscription.close();
                  } else if (subscription.drainScheduled.compareAndSet(false, true)) {
                     RelayNotificationTransport owner = subscription.owner;
                     TaskScheduler dispatcher = owner.permitProvider;
                     if (dispatcher == null) {
                        ThrowHelpers.fail("Required value was null.");
                        return null;
                     }
                     dispatcher.execute(new CacheSweepTask(subscription, owner));
                  }
               } else {
                  // Frames that are not notices, or that arrive with no relay transport, are
                  // closed and dropped; the session stays open.
                  frame.close();
               }
            } else {
               frame.close();
            }
            return Unit.INSTANCE;
         }
      }
   }
}
