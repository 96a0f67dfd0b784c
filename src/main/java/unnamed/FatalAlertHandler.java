/*
 * Defines a FrameCodec2 variant that only marks events or fails. onEvent and dispatch set part 0
 * of the event to 1. apply, process, reset and close always throw CodedException2 with a fixed
 * short code. writeTo and verify do nothing, and createResult throws a NullPointerException.
 */
package unnamed;

final public class FatalAlertHandler extends FrameCodec2{
    @Override
    public final Result3 createResult(){
        // Throwing null raises a NullPointerException, so this class never produces a Result3.
        throw null;
    }

    @Override
    public final short[] getShorts(){
        // A new two-element array is built on each call, so a caller that changes it does not
        // affect later calls.
        return new short[] {(short)4, (short)3};
    }

    public FatalAlertHandler(int sendAcks){
        super(sendAcks);
    }

    @Override
    public final void onEvent(Event frame) throws CodedException2{
        // dispatch does the same thing, so either entry point leaves part 0 of the event set to 1.
        frame.part(0).set(1);
    }

    @Override
    public final void apply(HandshakeResult error) throws CodedException2{
        byte[] bytes = ByteUtils.BYTES;
        throw new CodedException2((short)80, null, null);
    }

    @Override
    public final void writeTo(SizedOutputBuffer frame){
    }

    @Override
    public final void verify(AccessContext label){
    }

    @Override
    public final void dispatch(Event frame) throws CodedException2{
        frame.part(0).set(1);
    }

    @Override
    public final void process(HandshakeResult error) throws CodedException2{
        byte[] bytes = ByteUtils.BYTES;
        throw new CodedException2((short)80, null, null);
    }

    @Override
    public final void reset() throws CodedException2{
        // reset fails with code 10, while apply, process and close fail with code 80.
        throw new CodedException2((short)10, null, null);
    }

    @Override
    public final void close() throws CodedException2{
        throw new CodedException2((short)80, null, null);
    }
}
