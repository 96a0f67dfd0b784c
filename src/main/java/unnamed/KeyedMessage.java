package unnamed;

public final class KeyedMessage extends RecoveryStore2 {
   public final byte[] payload;

   public KeyedMessage(RecoveryStore2 source, byte[] payload) {
      // Copies the source record's fields with kind 6; payload is stored as given.
      super((Descriptor)source.descriptor, (Binding)source.binding, (byte[])source.primaryBytes, (byte[])source.secondaryBytes, 6);
      this.payload = payload;
   }
}
