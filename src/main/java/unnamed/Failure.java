package unnamed;

import java.io.Serializable;

/**
 * The failure held in place of a value by a Result (Kotlin's Result.Failure).
 */
public class Failure implements Serializable {
    public final Throwable exception;
    public final Throwable error;

    public Failure(Throwable exception) {
        this.exception = exception;
        this.error = exception;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Failure && Objects2.areEqual(this.exception, ((Failure) other).exception);
    }

    @Override
    public int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + this.exception + ")";
    }
}
