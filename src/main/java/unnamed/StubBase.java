package unnamed;

/**
 * The base of stub types that carry no behaviour of their own.
 */
public abstract class StubBase {
}
