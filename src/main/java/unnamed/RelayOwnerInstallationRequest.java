package unnamed;

import java.util.Arrays;

public final class RelayOwnerInstallationRequest {
   public final String ownerId;
   public final long issuedAt;
   public final byte[] publicConfiguration;
   public final String fingerprint;
   // The public configuration under the name encoders read.
   public final byte[] encoded;
   // The fingerprint of the public configuration, under the name the owner check compares: the
   // instance's public key is part of that configuration.
   public final String instancePublicKey;

   public RelayOwnerInstallationRequest(String ownerId, long issuedAt, byte[] publicConfiguration) {
      this.ownerId = ownerId;
      this.issuedAt = issuedAt;
      // Hashing the copy keeps the fingerprint in line with the stored bytes, even if the caller
      // later changes its array.
      this.publicConfiguration = Arrays.copyOf(publicConfiguration, publicConfiguration.length);
      byte[] digest = HashUtil.digest("SHA-256", this.publicConfiguration);
      StreamFactory streamFactory = StreamFactoryHolder.INSTANCE;
      this.fingerprint = this.instancePublicKey = ByteArrays.joinToString(digest, new MultiFunction(24));
      this.encoded = this.publicConfiguration;
   }

   @Override
   public final String toString() {
      // Leaves out the owner id, the time and the fingerprint.
      return "RelayOwnerInstallationRequest(public-configuration)";
   }
}
