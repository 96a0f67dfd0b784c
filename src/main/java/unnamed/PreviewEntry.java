package unnamed;

/**
 * A preview a share session has received and holds for the screen: the grant it came with, the
 * object, the bytes (zeroed when the entry is dropped), the withdrawal root it was issued under,
 * its detail level and tier, and when it was stored.
 */
public final class PreviewEntry {
   public final Envelope envelope;
   public final ObjectDescription object;
   public final byte[] data;
   public final String token;
   public final ImageDetail variant;
   public final PreviewTier tier;
   public long loadedAt;

   public PreviewEntry(Envelope envelope, ObjectDescription object, byte[] data, String token, ImageDetail variant, PreviewTier tier, long loadedAt) {
      this.envelope = envelope;
      this.object = object;
      this.data = data;
      this.token = token;
      this.variant = variant;
      this.tier = tier;
      this.loadedAt = loadedAt;
   }

   @Override
   public String toString() {
      // The preview bytes stay out of logs.
      return "PreviewEntry(" + this.object.id + ", " + this.variant + ", " + this.data.length + " bytes)";
   }
}
