package unnamed;

import java.util.ArrayList;

/** The inputs a table session holds for this device, and the error met while listing them, if any. */
public final class PendingInputs {
    public final ArrayList inputs;
    public final Throwable error;

    public PendingInputs(ArrayList inputs, Throwable error) {
        this.inputs = inputs;
        this.error = error;
    }
}
