package unnamed;

/**
 * A function of one argument (Kotlin's Function1). Implementations and callers name the call differently (apply, invoke, transform, ...); each
 * name hands on to the next, so whichever one a class overrides answers all of them.
 */
public interface Transform {
    default Object apply(Object value) {
        return invoke(value);
    }

    default Object invoke(Object value) {
        return transform(value);
    }

    default Object transform(Object value) {
        return accept(value);
    }

    default Object accept(Object value) {
        return sign(value);
    }

    default Object sign(Object value) {
        return matchesRecipientAndObject(value);
    }

    default Object matchesRecipientAndObject(Object value) {
        return handle(value);
    }

    default Object handle(Object value) {
        return convert(value);
    }

    default Object convert(Object value) {
        return applyReason(value);
    }

    default Object applyReason(Object value) {
        return onResult(value);
    }

    default Object onResult(Object value) {
        return applyTo(value);
    }

    default Object applyTo(Object value) {
        return create(value);
    }

    default Object create(Object value) {
        return d(value);
    }

    default Object d(Object value) {
        return dispatch(value);
    }

    default Object dispatch(Object value) {
        return register(value);
    }

    default Object register(Object value) {
        return deliver(value);
    }

    default Object deliver(Object value) {
        return apply(value);
    }
}
