package unnamed;

/**
 * A function of two arguments (Kotlin's Function2).
 */
public interface KotlinFunction2 extends BiFunction2 {
}
