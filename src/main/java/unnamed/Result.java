/*
 * Wraps an outcome that is either a plain success value or a Failure holding an exception.
 * Equality, hashing and text all come from that wrapped value, and a null value hashes to 0.
 */
package unnamed;

import java.io.Serializable;

public final class Result implements Serializable {

    public final Object value;

    public Result(Object object) {
        this.value = object;
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof Result && Objects2.areEqual(this.value, ((Result)object).value);
    }

    @Override
    public final int hashCode() {
        Object object = this.value;
        return object == null ? 0 : object.hashCode();
    }

    @Override
    public final String toString() {
        Object object = this.value;
        // A failure prints its own text; any other value, including null, prints as
        // Success(value).
        if (object instanceof unnamed.Failure) {
            return object.toString();
        }
        return "Success(" + object + ")";
    }

    /**
     * Takes the raw wrapped value rather than a Result, and returns the failure's exception, or
     * null for a success.
     */
    public static final Throwable exceptionOrNull(Object object) {
        return object instanceof unnamed.Failure ? ((unnamed.Failure)object).exception : null;
    }

    /** Kotlin's Result.Failure, under its nested name. */
    public static final class Failure extends unnamed.Failure {
        public Failure(Throwable exception) {
            super(exception);
        }
    }
}
