/*
 * Base for binary-field curves, passing nulls and false to the parent.
 */
package unnamed;

public abstract class AbstractBinaryCurve extends AbstractCurve {
    protected AbstractBinaryCurve() {
        super(null, null, null, false);
    }
}
