package unnamed;

/**
 * Adds one int-returning method to what IncrementalDigest declares.
 */
public interface lf0 extends IncrementalDigest {
    int s();
}
