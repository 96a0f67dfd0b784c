package unnamed;

/**
 * A function of two arguments under its short name (Kotlin's Function2).
 */
public interface KotlinFunction2 extends BiFunction2 {
}
