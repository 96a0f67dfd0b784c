package unnamed;

/**
 * Adds one int-returning method to what ab0 declares.
 */
public interface lf0 extends ab0 {
    int s();
}
