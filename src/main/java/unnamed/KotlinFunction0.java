package unnamed;

/**
 * A function of no arguments (Kotlin's Function0).
 */
public interface KotlinFunction0 extends Task {
    @Override
    Object a();
}
