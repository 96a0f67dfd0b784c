package unnamed;

/**
 * Decompiled mapping lambdas (mode 5). Without a wrapped function it maps a private object's
 * payload to its media record; with one, as a future's mapper, it hands each value to it.
 */
public final class MappingFunction implements Transform, java.util.function.Function {
    public final Object function;
    public final int mode;

    public MappingFunction(int mode) {
        this(null, mode);
    }

    public MappingFunction(Object function, int mode) {
        this.function = function;
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        if (this.function != null) {
            return ListUtil.call(this.function, value);
        }
        return ((MediaPayload) value).media;
    }
}
