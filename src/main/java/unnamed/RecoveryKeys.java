/*
 * Turns 64 bytes of recovery material into a key set. Three sub-keys (root seed, backup master and
 * inbox input) come from the same material and label, differing only in their info strings. The
 * inbox input goes through KeyDeriver to produce a key pair whose private half is clamped in the
 * X25519 way. The root seed becomes a clamped scalar. fromPin pairs the result with PinHasher's
 * hash of the same bytes. Intermediate arrays are zero-filled whether derivation succeeds or
 * fails.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Objects;

public abstract class RecoveryKeys {
  public static final byte[] RECOVERY_LABEL =
      CborFields.copyOf(CborFields.utf8Bytes("INPERSON-RECOVERY-v1"));

  /** The recovery key set of the words' secret with its padlock, for one step of the words flow. */
  public static RecoveryKey fromPin(byte[] secret) {
    return new RecoveryKey(deriveRecoveryKeys(secret), PinHasher.hash(secret));
  }

  /**
   * Derives the recovery key set from 64 bytes of recovery material.
   */
  public static SecretBundle2 deriveRecoveryKeys(byte[] recoveryKeyBytes) {
    // Any length other than 64 fails through requireTrue before any derivation runs.
    CborFields.requireTrue(recoveryKeyBytes.length == 64);
    BigInteger p = Curve25519Utils.FIELD_PRIME;
    byte[] label = RECOVERY_LABEL;
    byte[] rootSeed = Curve25519Utils.deriveKey(recoveryKeyBytes, label,
        CborFields.utf8Bytes("root-ed25519-seed"));
    byte[] backupMaster = Curve25519Utils.deriveKey(recoveryKeyBytes, label,
        CborFields.utf8Bytes("backup-master"));
    byte[] inboxIkm = Curve25519Utils.deriveKey(recoveryKeyBytes, label,
        CborFields.utf8Bytes("recovery-inbox-ikm"));
    byte[] inboxPrivate = null;
    byte[] inboxPublic = null;
    byte[] rootScalar = null;
    SecretBundle2 keys;
    try {
      new HpkeKdf((short) 1);
      KeyDeriver deriver = new KeyDeriver();
      deriver.kdf = new HpkeKdf((short) 1);
      deriver.params = new SessionKeyHolder(14, false);
      deriver.keyLength = 32;
      deriver.saltLength = 32;
      deriver.parallelism = 32;
      DigestParent generator = new DigestParent();
      deriver.generator = generator;
      SecureRandom random = Providers.defaultRandom();
      // If the first call returns null, defaultRandom is asked a second time.
      generator.random = random == null ? Providers.defaultRandom() : random;
      ((ProviderConfig) Providers.current.get()).getClass();
      DictEncoder keyPair = deriver.deriveKeyPair(inboxIkm);
      inboxPrivate = Objects2.copyBytes(((FixedKey32) keyPair.material).keyBytes);
      ProtocolCodec.clampScalar(inboxPrivate);
      CborFields.requireTrue(inboxPrivate.length == 32);
      // X25519 scalar clamping
      inboxPrivate[0] &= 0xf8;
      // Byte 0 loses its low three bits and byte 31 loses its top bit and gains bit 6; for example
      // 0xFF becomes 0xF8 in byte 0 and 0x7F in byte 31.
      inboxPrivate[31] = (byte) (0x40 | inboxPrivate[31] & 0x7f);
      inboxPublic = deriver.encodePublicKey(keyPair.params);
      rootScalar = Curve25519Utils.clampScalar(rootSeed);
      keys = new SecretBundle2(rootSeed, backupMaster, inboxPrivate, rootScalar,
          Objects.requireNonNull(inboxPublic));
    } catch (Throwable e) {
      // On failure the first 32 bytes of each of the three sub-keys are zeroed, and the later
      // arrays are zeroed only if they were assigned; then the original throwable is rethrown
      // unchanged.
      Arrays.fill(rootSeed, 0, 32, (byte) 0);
      Arrays.fill(backupMaster, 0, 32, (byte) 0);
      Arrays.fill(inboxIkm, 0, 32, (byte) 0);
      if (inboxPrivate != null) {
        Arrays.fill(inboxPrivate, 0, inboxPrivate.length, (byte) 0);
      }
      if (inboxPublic != null) {
        Arrays.fill(inboxPublic, 0, inboxPublic.length, (byte) 0);
      }
      if (rootScalar != null) {
        Arrays.fill(rootScalar, 0, rootScalar.length, (byte) 0);
      }
      throw e;
    }
    Arrays.fill(rootSeed, 0, 32, (byte) 0);
    Arrays.fill(backupMaster, 0, 32, (byte) 0);
    Arrays.fill(inboxIkm, 0, 32, (byte) 0);
    Arrays.fill(inboxPrivate, 0, inboxPrivate.length, (byte) 0);
    Arrays.fill(inboxPublic, 0, inboxPublic.length, (byte) 0);
    Arrays.fill(rootScalar, 0, 32, (byte) 0);
    return keys;
  }
}
