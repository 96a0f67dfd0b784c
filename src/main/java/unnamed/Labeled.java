package unnamed;

/**
 * Contract for types that expose a label through name().
 */
public interface Labeled {
    String name();
}
