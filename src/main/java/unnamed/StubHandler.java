/*
 * Frame codec whose overrides do almost nothing. Both event handlers skip two units on the event's
 * first element. The handshake calls and close throw CodedException2 with code 80, reset throws it
 * with code 10, and writeTo and verify are empty.
 */
package unnamed;

public final class StubHandler extends FrameCodec2 {
   @Override
   public final void writeTo(SizedOutputBuffer output) {
   }

   @Override
   public final Result3 createResult() {
      throw null;
   }

   @Override
   public final short[] getShorts() {
      // A fresh array is built on each call, so a caller can change the returned values without
      // affecting later calls.
      short[] values = new short[]{'B', 'A'};
      return values;
   }

   @Override
   public final void onEvent(Event event) throws CodedException2 {
      // The event's first element is advanced by 2; dispatch does exactly the same.
      event.get(0).skip(2);
   }

   @Override
   public final void apply(HandshakeResult oldExpected) throws CodedException2 {
      byte[] bytes = ByteUtils.BYTES;
      throw new CodedException2((short)80, null, null);
   }

   @Override
   public final void verify(AccessContext actual) {
   }

   @Override
   public final void dispatch(Event event) throws CodedException2 {
      event.get(0).skip(2);
   }

   @Override
   public final void process(HandshakeResult newExpected) throws CodedException2 {
      byte[] bytes = ByteUtils.BYTES;
      throw new CodedException2((short)80, null, null);
   }

   @Override
   public final boolean isNotLx() {
      return false;
   }

   @Override
   public final void reset() throws CodedException2 {
      throw new CodedException2((short)10, null, null);
   }

   @Override
   public final void close() throws CodedException2 {
      throw new CodedException2((short)80, null, null);
   }

   public StubHandler(int value) {
      super(value);
   }
}
