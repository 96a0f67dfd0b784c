/*
 * Two public mutable fields, a CodeBlock and a ScalarSplitter, with no behavior.
 */
package unnamed;

public final class ContextHolder implements InspectableByteOption {
    public CodeBlock state;
    public ScalarSplitter context;
}
