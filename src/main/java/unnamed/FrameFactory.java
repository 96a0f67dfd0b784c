package unnamed;

/** Shared empty instances, and a factory that hands out the empty one for empty input. */
public abstract class FrameFactory {
    /**
     * Shared across callers, so these instances must not be modified.
     */
    public static final DerSequence emptyFrame;
    public static final ConcreteElementSet emptyStream;

    static {
        DerSequence frame = new DerSequence(1);
        frame.cachedLength = -1;
        emptyFrame = frame;
        ConcreteElementSet stream = new ConcreteElementSet();
        stream.cachedLength = -1;
        emptyStream = stream;
    }

    public static DerSequence frameFor(ObjectList input) {
        // Every empty input returns the same emptyFrame instance; a new sequence is built only
        // when input holds at least one element.
        if (input.size < 1) {
            return emptyFrame;
        }
        DerSequence frame = new DerSequence(input, 1);
        frame.cachedLength = -1;
        return frame;
    }
}
