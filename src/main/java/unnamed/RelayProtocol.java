package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public abstract class RelayProtocol {
   public static final byte[] CAP_LABEL;
   public static final byte[] ENVELOPE_LABEL;
   public static final byte[] POW_LABEL;

   static {
      Charset charset = StandardCharsets.US_ASCII;
      CAP_LABEL = ByteStrings.encode(charset, "LSSP-RELAY-CAP-v2\u0000", charset);
      ENVELOPE_LABEL = ByteStrings.encode(charset, "LSSP-RELAY-ENVELOPE-v2\u0000", charset);
      POW_LABEL = ByteStrings.encode(charset, "LSSP-RELAY-POW-v2\u0000", charset);
      Charset utf8 = StandardCharsets.UTF_8;
      "Gate B v2 relay reference prototype - informational non-normative evidence".getBytes(utf8);
   }

   public static final byte[] buildCapability(String serviceId, byte[] sessionId, Direction direction, byte[] capability) {
      RelayUtils.validateServiceId(serviceId);
      if (sessionId.length != 16) {
         ErrorReporter.fail("sessionId must be 16 bytes");
         return null;
      } else if (capability.length != 32) {
         ErrorReporter.fail("capability must be 32 bytes");
         return null;
      } else {
         CborValue[] items = new CborValue[]{new StringValue(serviceId), new CborByteString(sessionId), CborInts.of(direction.code), new CborByteString(capability)};
         byte[] encoded = CborCodec.encode(new CborArray(java.util.Arrays.asList(items)));
         byte[] digest = RelayProtocol.sha256(new byte[][]{CAP_LABEL, encoded});
         // The encoded capability input is wiped once hashed.
         Arrays.fill(encoded, 0, encoded.length, (byte)0);
         return digest;
      }
   }

   public static byte[] sha256(byte[]... parts) {
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-256");

         for (byte[] part : parts) {
            digest.update(part);
         }

         return digest.digest();
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public static CborKey solveProofOfWork(byte[] sid, byte[] recipient) {
      PowHasher hasher = new PowHasher(sid, recipient);
      long nonce = 0L;
      int tries = 0;

      while (tries < 4194304) {
         nonceCheck: {
            CborKey result;
            try {
               if (!hasher.hasLeadingZeroBits(18, nonce)) {
                  break nonceCheck;
               }
               result = new CborKey(nonce);
            } catch (Throwable e) {
               try {
                  throw e;
               } finally {
                  Objects2.closeFinally(hasher, e);
               }
            }
            Objects2.closeFinally(hasher, null);
            return result;
         }

         if (++tries < 4194304) {
            if (nonce == -1L) {
               Objects2.closeFinally(hasher, null);
               return null;
            }
            nonce += 1L;
         }
      }

      Objects2.closeFinally(hasher, null);
      return null;
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
