package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A reference to one property of a given type (a Kotlin property reference): invoking it on a value
 * of that type reads the property through extract.
 */
public abstract class ValueAdapter implements Function1 {
    public final Class type;

    public ValueAdapter(Class type) {
        this.type = type;
    }

    public abstract Object extract(Object receiver);

    @Override
    public Object invoke(Object receiver) {
        return extract(type.cast(receiver));
    }
}
