package unnamed;

/**
 * A reflected function (Kotlin's KFunction); a function reference stands for itself.
 */
public interface FunctionHandle {
}
