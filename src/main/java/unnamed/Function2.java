package unnamed;

/**
 * A function of two arguments under Kotlin's name; a Function2 is also a BiFunction2, so function
 * references that implement it can be handed to callers that take either. dispatch joins the
 * ring of names, so a reference that overrides it answers apply and the others as well.
 */
public interface Function2 extends BiFunction2 {
    @Override
    default Object c(Object a, Object b) {
        return dispatch(a, b);
    }

    default Object dispatch(Object a, Object b) {
        return apply(a, b);
    }
}
