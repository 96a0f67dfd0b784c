package unnamed;

import java.util.Arrays;

public final class SecureSession4 implements AutoCloseable {
   public final AccountSnapshot session;
   public final char[] password;
   public final byte[] keyMaterial;

   public SecureSession4(AccountSnapshot session, char[] password, byte[] keyMaterial) {
      this.session = session;
      this.password = password;
      this.keyMaterial = keyMaterial;
   }

   @Override
   public void close() {
      char[] chars = this.password;
      Arrays.fill(chars, 0, chars.length, '\u0000');
      ByteArrays.wipe(this.keyMaterial);
   }
}
