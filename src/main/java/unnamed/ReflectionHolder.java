package unnamed;

/**
 * Holds the reflection factory of callable references; without Kotlin reflection a reference
 * is its own reflected form.
 */
public final class ReflectionHolder {
    public static final ReflectionHolder FACTORY = new ReflectionHolder();

    private ReflectionHolder() {
    }
}
