package unnamed;

import java.util.ArrayList;
import java.util.List;

/** One outcome per pending input, in order, and the first error met, if any. */
public final class InputReport {
    public final List outcomes;
    public final Throwable error;

    public InputReport(List outcomes, Throwable error) {
        this.outcomes = outcomes;
        this.error = error;
    }

    /** The values of the inputs that succeeded, in order. */
    public final List values() {
        ArrayList values = new ArrayList(outcomes.size());
        for (Object item : outcomes) {
            Object value = ((InputOutcome) item).value;
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }
}
