/*
 * Wraps a recovery session guard, a secret bundle and a deferred recovery action. Each read first
 * checks that the session is still active. snapshot copies the bundle's payload and secret while
 * holding the bundle's lock. close closes the session and the bundle and marks the account table
 * closed. completeRecovery runs the deferred action and closes everything if that action or the
 * check after it throws.
 */
package unnamed;

import java.util.Arrays;

public final class AccountRecoveryReader implements AutoCloseable {
  public final RecoveryGuard session;
  public final SecretBundle secrets;
  public final DeferredAction2 recovery;
  // The bundle's contact pins, keyed by account name, as the record checks read them.
  public final AccountTable accountTable;

  public AccountRecoveryReader(
      RecoveryGuard session, SecretBundle secrets, DeferredAction2 recovery) {
    this.session = session;
    this.secrets = secrets;
    this.recovery = recovery;
    // The table is built from secrets.extra only when that value is a Map; any other value, null
    // included, gives an empty table.
    this.accountTable = new AccountTable(secrets.extra instanceof java.util.Map ? (java.util.Map) secrets.extra : java.util.Collections.emptyMap());
  }

  @Override
  public void close() {
    this.session.close();
    this.secrets.close();
    synchronized (this.accountTable) {
      this.accountTable.closed = true;
    }
  }

  public final ValuePair snapshot() {
    this.checkNotStale();
    SecretBundle k = this.secrets;
    ValuePair pair;
    // The closed check and both copies happen under the bundle's monitor, so the pair gets fresh
    // arrays rather than the bundle's own; a closed bundle raises CLOSED instead.
    synchronized (k) {
      if (k.closed) {
        ProtocolErrorCode e = ProtocolErrorCode.CLOSED;
        throw new AccountOperationException(e);
      }
      byte[] payload = (byte[]) k.payload;
      byte[] payloadCopy = Arrays.copyOf(payload, payload.length);
      byte[] secret = (byte[]) k.secret;
      byte[] secretCopy = Arrays.copyOf(secret, secret.length);
      pair = new ValuePair(payloadCopy, secretCopy);
    }
    return pair;
  }

  public final void checkNotStale() {
    if (this.isOpen()) {
      return;
    }
    // Reached only when the session's active flag is false; the STALE code is handed to the
    // helper.
    ThrowHelpers.throwCause(ProtocolErrorCode.STALE);
  }

  /** Callers also check staleness as validate and ensureOpen. */
  public final void validate() {
    this.checkNotStale();
  }

  public final void ensureOpen() {
    this.checkNotStale();
  }

  @Override
  public String toString() {
    return "AccountRecoveryRead(REDACTED)";
  }

  public final boolean isOpen() {
    return this.session.active.get();
  }

  public final void completeRecovery() {
    this.checkNotStale();
    try {
      this.recovery.compute();
      // The second check catches a session that went inactive while the action ran; that failure
      // also enters the catch, so the reader is closed before the throwable is rethrown.
      this.checkNotStale();
    } catch (Throwable e) {
      this.close();
      throw e;
    }
  }
}
