/*
 * Task that writes a payload to a TLS socket and flushes it, but only for the first counted call
 * made on the owner thread while the guard flag is set. The constructor chosen sets state, which
 * picks the branch in invoke and whether task gets the provisioning or the plain client's
 * checkDeadline before the write. Success sets reply.flag and returns Unit.INSTANCE; refusal sets
 * failed, reports ErrorCode.GUARD and returns null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

public final class GuardedSocketWrite implements Task {
  public final int state;
  public final BooleanHolder guard;
  public final Thread owner;
  /**
   * Shared with other callers; a write goes ahead only when its own increment returns exactly 1.
   */
  public final AtomicInteger calls;
  public final AtomicBoolean failed;
  public final SSLSocket socket;
  public final byte[] payload;
  public final BooleanHolder reply;
  public final AutoCloseable task;
  public final AtomicBoolean flag;
  public final long deadline;

  public GuardedSocketWrite(BooleanHolder guard, Thread owner, AtomicInteger calls, AtomicBoolean failed, SSLSocket socket,
      byte[] payload, BooleanHolder reply, RecoveryProvisionTlsClient task, AtomicBoolean flag,
      long deadline) {
    super();
    this.state = 0;
    this.guard = guard;
    this.owner = owner;
    this.calls = calls;
    this.failed = failed;
    this.socket = socket;
    this.payload = payload;
    this.reply = reply;
    this.task = task;
    this.flag = flag;
    this.deadline = deadline;
  }

  @Override
  public final Object invoke() {
    try {
      ErrorCode code;
      byte allowed;
      int count;
      switch(this.state){
        case 0:
          code = ErrorCode.GUARD;
          allowed = 0;
          boolean guarded = guard.flag;
          if (guarded && Thread.currentThread() == owner) {
            // This branch counts only after the guard and thread checks pass, so calls from other
            // threads leave the count untouched.
            count = this.calls.incrementAndGet();
            if (count ==  1) {
              allowed = 1;
            } else {
              allowed = 0;
            }
          }

          if (allowed != 0) {
            // Throwables from the deadline check or the socket leave through rethrow, so
            // reply.flag stays unset.
            RecoveryProvisionTlsClient.checkDeadline((RecoveryProvisionTlsClient) this.task, flag, deadline);
            socket.getOutputStream().write(payload);
            socket.getOutputStream().flush();
            reply.flag = true;
            return Unit.INSTANCE;
          } else {
            failed.set(true);
            ErrorReporter.report(code);
            return null;
          }
        default:
          code = ErrorCode.GUARD;
          // Here the count rises before the checks, so a refused call still uses it up: a first
          // call from another thread makes it 1 and is refused, then the owner's call sees 2 and
          // is refused too.
          count = this.calls.incrementAndGet();
          boolean guardSet = guard.flag;
          if (!guardSet  || Thread.currentThread() != owner || count != 1) {
            failed.set(true);
            ErrorReporter.report(code);
            return null;
          }

          RecoveryTlsClient.checkDeadline((RecoveryTlsClient) task, flag, deadline);
          socket.getOutputStream().write(payload);
          socket.getOutputStream().flush();
          reply.flag = true;
          return Unit.INSTANCE;
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }

  }

  public GuardedSocketWrite(AtomicInteger calls, BooleanHolder guard, Thread owner, AtomicBoolean failed, SSLSocket socket,
                            byte[] payload, BooleanHolder reply, RecoveryTlsClient task, AtomicBoolean flag,
                            long deadline) {
    this.state = 1;
    this.calls = calls;
    this.guard = guard;
    this.owner = owner;
    this.failed = failed;
    this.socket = socket;
    this.payload = payload;
    this.reply = reply;
    this.task = task;
    this.flag = flag;
    this.deadline = deadline;
  }

  // Rethrows checked exceptions from the socket write without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
