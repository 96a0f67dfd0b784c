package unnamed;

import java.util.Objects;

/**
 * One candidate of a replacement question, known by its id.
 */
public final class FlowCandidate {
    public final String id;

    public FlowCandidate(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof FlowCandidate && Objects.equals(this.id, ((FlowCandidate) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.id);
    }

    @Override
    public String toString() {
        return "FlowCandidate(" + this.id + ')';
    }
}
