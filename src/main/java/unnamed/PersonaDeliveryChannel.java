/*
 * Wraps a relay client and an opening lease so that at most one delivery request goes out through
 * them. available is true only while the channel is open, no delivery has started, the validator
 * reports true, and the lease stays valid before and after its clock reports true. A throw from
 * the validator or the clock counts as false. request sends on the delivery protocol only when
 * available and when it can claim the delivering flag; otherwise it returns a future already
 * failed as revoked.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PersonaDeliveryChannel implements AsyncProvider {
  public final DraraNexRelayClient session;
  public final RelayOpeningLease channel;
  public final PrepareOpeningFunction validator;
  public final AtomicBoolean closed;
  public final AtomicBoolean delivering;

  public PersonaDeliveryChannel(
      DraraNexRelayClient session, RelayOpeningLease channel, PrepareOpeningFunction validator) {
    this.session = session;
    this.channel = channel;
    this.validator = validator;
    this.closed = new AtomicBoolean(false);
    this.delivering = new AtomicBoolean(false);
  }

  @Override
  public final boolean available() {
    if (!closed.get() && !delivering.get()) {
      Object ready;
      try {
        ready = validator.invoke();
      } catch (Throwable e) {
        ready = new Failure(e);
      }
      if ((Boolean) (ready instanceof Failure ? Boolean.FALSE : ready)) {
        RelayOpeningLease lease = channel;
        if (RelayOpeningLease.isValid(lease)) {
          ActionTask clock = lease.clock;
          Object ticking;
          try {
            ticking = clock.run();
          } catch (Throwable e) {
            ticking = new Failure(e);
          }
          if ((Boolean) (ticking instanceof Failure ? Boolean.FALSE : ticking)
              && RelayOpeningLease.isValid(lease)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public final void close() {
    // compareAndSet lets only the first call reach the lease, so repeated or concurrent calls
    // close it once.
    if (closed.compareAndSet(false, true)) {
      channel.close();
    }
  }

  @Override
  public final CompletableFuture request(int op, SessionKeyHolder body) {
    // The flag is claimed after the availability check, so of two concurrent callers that both
    // pass it only one sends.
    if (this.available() && this.delivering.compareAndSet(false, true)) {
      DraraNexRelayClient client = this.session;
      CompletableFuture future =
          client.request(op, "draranex-delivery/3", new NoopSupplier(24), body, channel);
      SyncStep step = new SyncStep(2, this);
      future.whenComplete(new ConsumerAdapter(step, 4));
      return future;
    } else {
      CompletableFuture future = new CompletableFuture<>();
      ConnectionErrorCode code = ConnectionErrorCode.REVOKED;
      future.completeExceptionally(new ClosedException(code, 0));
      return future;
    }
  }
}
