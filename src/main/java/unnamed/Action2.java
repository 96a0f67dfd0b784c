package unnamed;

/**
 * A one-argument function. The decompiled implementors and callers know its single method under
 * several names, so every name is here and each one hands on to the next in a ring: an
 * implementor overrides exactly one of them, and a call under any name reaches that one.
 */
public interface Action2 extends Transform {
    default Object invoke(Object value) {
        return apply(value);
    }

    default Object apply(Object value) {
        return transform(value);
    }

    default Object transform(Object value) {
        return perform(value);
    }

    default Object perform(Object value) {
        return accept(value);
    }

    default Object accept(Object value) {
        return deliver(value);
    }

    default Object deliver(Object value) {
        return dispatch(value);
    }

    default Object dispatch(Object value) {
        return handle(value);
    }

    default Object handle(Object value) {
        return onClick(value);
    }

    default Object onClick(Object value) {
        return invoke(value);
    }
}
