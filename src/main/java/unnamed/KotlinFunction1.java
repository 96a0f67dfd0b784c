package unnamed;

/**
 * A function of one argument (Kotlin's Function1); it answers every name
 * of Transform.
 */
public interface KotlinFunction1 extends Transform {
}
