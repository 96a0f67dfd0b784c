package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Reads one property of a value of the given type, for use as the wire-name function of an enum
 * parser. Subclasses say which property in encodeValue.
 */
public abstract class BaseCodec implements Function1 {
    public final Class type;

    public BaseCodec(Class type) {
        type.getClass();
        this.type = type;
    }

    public abstract Object encodeValue(Object o);

    @Override
    public final Object invoke(Object o) {
        return encodeValue(o);
    }
}
