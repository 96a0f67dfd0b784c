/*
 * Builds a store with the fixed value 6 from a source RecoveryStore2's backing and state, and adds
 * a payload.
 */
package unnamed;

public final class KeyedMessage extends RecoveryStore2 {
   public final byte[] payload;

   public KeyedMessage(RecoveryStore2 source, byte[] payload) {
      super(source.backing, source.stateK, (byte[])source.stateV, (byte[])source.counterSource, 6);
      this.payload = payload;
   }
}
