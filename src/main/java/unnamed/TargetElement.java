package unnamed;

/**
 * An element whose value decides equality between two of them.
 */
public final class TargetElement {
    public Object value;
}
