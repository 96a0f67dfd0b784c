package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** Holds a stored state behind a generation counter; the holder can be consumed once. */
public final class OneTimeKeyHolder {
  public final DualHolder store;
  public final Task encryptor;
  public long generation;
  public boolean open;
  public boolean consumed;
  public byte[] lastDigest;

  public OneTimeKeyHolder(DualHolder store, Task encryptor) {
    this.store = store;
    this.encryptor = encryptor;
    open = true;
  }

  /**
   * A second call after success throws IllegalStateException.
   */
  public synchronized ResourceCloser consume() {
    if (consumed) throw new IllegalStateException("Check failed.");
    // The generation advances before deletion, so commit tokens issued earlier stop matching;
    // addExact throws on overflow instead of wrapping back to an old token.
    generation = Math.addExact(generation, 1);
    consumed = true;
    open = false;
    if (lastDigest != null) Arrays.fill(lastDigest, 0, lastDigest.length, (byte) 0);
    lastDigest = null;
    try {
      encryptor.call();
      store.deleteKeyFromKeyStore();
    } catch (Exception failure) {
      // a failed deletion leaves the holder consumable again
      consumed = false;
      throw failure;
    }
    return new ResourceCloser(this, new BooleanHolder(), 2);
  }

  /** The caller-facing names of consume, snapshot and commit. */
  public ResourceCloser invoke() {
    return consume();
  }

  public NotificationReceiveProfile peek() {
    return snapshot();
  }

  public boolean update(long expectedGeneration, NotificationReceiveProfile wallet) {
    return commit(expectedGeneration, wallet);
  }

  /** The generation token a later commit must present, or null once the holder is closed. */
  public synchronized Long fetch() {
    return open && !consumed ? Long.valueOf(generation) : null;
  }

  public synchronized boolean isCurrent(long expectedGeneration) {
    return open && !consumed && expectedGeneration == generation;
  }

  /** Reads the current state only while the holder is still open. */
  public NotificationReceiveProfile snapshot() {
    // The decrypt runs under the lock so consume cannot delete the key in the middle of a read.
    NotificationReceiveProfile loaded = null;
    synchronized (this) {
      if (!open || consumed) return null;
      loaded = store.loadDecrypted();
    }
    return loaded;
  }

  /**
   * Writes a checkpoint only while the given generation is still current; a checkpoint
   * identical to the last stored one is not written again.
   */
  public synchronized boolean commit(long expectedGeneration, NotificationReceiveProfile wallet) {
    // A null wallet throws before the generation check.
    wallet.getClass();
    if (!isCurrent(expectedGeneration)) return false;
    byte[] encoded = wallet.toBytes();
    byte[] digest;
    try {
      digest = MessageDigest.getInstance("SHA-256").digest(encoded);
    } catch (NoSuchAlgorithmException missing) {
      throw sneakyThrow(missing);
    } finally {
      // The plaintext encoding is zeroed whether or not hashing succeeds.
      Arrays.fill(encoded, 0, encoded.length, (byte) 0);
    }
    try {
      // An unchanged checkpoint returns true without calling the encryptor or the store.
      if (lastDigest != null && MessageDigest.isEqual(lastDigest, digest)) return true;
      encryptor.call();
      store.storeSecret(wallet);
      if (lastDigest != null) Arrays.fill(lastDigest, 0, lastDigest.length, (byte) 0);
      // A copy is kept because the digest itself is zeroed in the finally block.
      lastDigest = Arrays.copyOf(digest, digest.length);
      return true;
    } catch (Exception cannotStore) {
      // a failed write closes the holder and drops the stored key
      open = false;
      // Advancing the generation makes later commits that use the old token return false.
      generation = Math.addExact(generation, 1);
      try {
        store.deleteKeyFromKeyStore();
      } catch (Throwable ignored) {
      }
      throw sneakyThrow(cannotStore);
    } finally {
      Arrays.fill(digest, 0, digest.length, (byte) 0);
    }
  }

  /** Current generation, or null once the holder is closed or consumed. */
  public synchronized Long currentGeneration() {
    return open && !consumed ? generation : null;
  }

  /**
   * Rethrows a checked exception without declaring it; the return type exists only so callers can
   * write "throw".
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
