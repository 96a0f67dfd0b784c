package unnamed;

/**
 * Stack-frame lambdas of the note view's close trace: mode 4 keeps the frames outside NoteSession
 * (the callers), mode 5 writes a frame as "class.method:line".
 */
public final class FrameFunction implements Transform {
    public final int mode;

    public FrameFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object value) {
        StackTraceElement frame = (StackTraceElement) value;
        switch (this.mode) {
            case 4:
                return !frame.getClassName().equals(NoteSession.class.getName());
            case 5:
                return frame.getClassName() + '.' + frame.getMethodName() + ':' + frame.getLineNumber();
            default:
                throw new IllegalStateException("FrameFunction mode " + this.mode);
        }
    }
}
