/*
 * Holds a private key, a chain code and a public key of 32 bytes each, copied on construction, and
 * checks that the public key is the one derived from the private key. deriveKey, decryptMessage,
 * fingerprint and seal first call checkOpen. close wipes all three arrays, so after close those
 * methods fail with CLOSED.
 */
package unnamed;

import java.util.Arrays;

public final class RelayNotifySignal implements AutoCloseable {
   public boolean closed;
   public final byte[] privateKey;
   public final byte[] chainCode;
   public final byte[] publicKey;

   public RelayNotifySignal(byte[] privateKey, byte[] chainCode, byte[] publicKey) {
      this.privateKey = Arrays.copyOf(privateKey, privateKey.length);
      this.chainCode = Arrays.copyOf(chainCode, chainCode.length);
      this.publicKey = Arrays.copyOf(publicKey, publicKey.length);
      // Each input must be exactly 32 bytes; for example, a 33-byte chain code fails here, before
      // any derivation.
      if (privateKey.length != 32 || chainCode.length != 32 || publicKey.length != 32) {
         Checks.illegalArgument("Failed requirement.");
         throw null;
      }
      byte[] seed = new byte[32];
      System.arraycopy(privateKey, 0, seed, 0, 32);
      Limbs point;
      synchronized (seed) {
         point = BinaryReader.derive(seed);
      }
      byte[] derived = new byte[32];
      BinaryReader.encode(point, derived);
      // the given public key must match the one derived from the private key
      if (!Arrays.equals(derived, publicKey)) {
         Checks.illegalArgument("Failed requirement.");
         throw null;
      }
   }

   public final synchronized byte[] deriveKey() {
      this.checkOpen();
      byte[] label = PacketCrypto.headerLabel;
      return PacketCrypto.deriveKey(this.chainCode, this.publicKey);
   }

   @Override
   public final synchronized void close() {
      this.closed = true;
      ByteArrays.wipe(this.privateKey);
      ByteArrays.wipe(this.chainCode);
      ByteArrays.wipe(this.publicKey);
   }

   public final void checkOpen() {
      if (this.closed) {
         RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
         throw null;
      }
   }

   public final synchronized SecureSessionBundle decryptMessage(byte[] first, byte[] second) {
      this.checkOpen();
      // deriveKey takes the same monitor again, which is allowed because Java monitors are
      // reentrant.
      byte[] key = this.deriveKey();

      try {
         return new SessionKeyDeriver().deriveSession(first, second, key, this.privateKey);
      } finally {
         // The derived key is zeroed in finally, even when deriveSession throws.
         Arrays.fill(key, 0, key.length, (byte)0);
      }
   }

   @Override
   public final String toString() {
      return "RelayNotifySignal(REDACTED)";
   }

   /**
    * The result is 97 bytes: a single 1 byte, then the private key, chain code and public key at
    * 32 bytes each.
    */
   public final synchronized byte[] fingerprint() {
      this.checkOpen();
      byte[] prefix = new byte[]{1};
      return ByteArrays.concat(
         ByteArrays.concat(ByteArrays.concat(prefix, this.privateKey), this.chainCode), this.publicKey
      );
   }

   public final synchronized byte[] seal(long time, NotifyHello hello, byte[] payload, byte[] extra) {
      this.checkOpen();
      byte[] tag = ProtocolMessages.REQUEST_TAG;
      // The version byte is 2 without extra data and 3 when extra is given.
      byte version;
      if (extra == null) {
         version = 2;
      } else {
         version = 3;
      }

      return ProtocolMessages.buildMessage(
         version, time, hello, this.privateKey, this.chainCode, this.publicKey, payload, extra, null, null, 1792
      );
   }

   /** A notice request: the same sealed request as seal. */
   public final byte[] notice(long time, NotifyHello hello, byte[] payload, byte[] extra) {
      return seal(time, hello, payload, extra);
   }
}
