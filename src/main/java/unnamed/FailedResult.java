package unnamed;

import java.io.Serializable;

/** The failed outcome of a computation that is held as a value: it carries the throwable. */
public final class FailedResult implements Serializable {
    public final Throwable exception;

    public FailedResult(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof FailedResult && java.util.Objects.equals(exception, ((FailedResult) other).exception);
    }

    @Override
    public final int hashCode() {
        return exception == null ? 0 : exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + exception + ")";
    }
}
