package unnamed;

/**
 * A function of two arguments under Kotlin's name; a Function2 is also a BiFunction2, so function
 * references that implement it can be handed to callers that take either.
 */
public interface Function2 extends BiFunction2 {
}
