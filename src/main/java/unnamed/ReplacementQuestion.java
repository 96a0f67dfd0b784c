package unnamed;

import java.util.List;
import java.util.Objects;

/**
 * The meeting page's open replacement question: which of the candidates (FlowCandidate) takes
 * over the session that sessionRef names.
 */
public final class ReplacementQuestion {
    public final String sessionRef;
    public final List candidates;

    public ReplacementQuestion(String sessionRef, List candidates) {
        this.sessionRef = sessionRef;
        this.candidates = candidates;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ReplacementQuestion
                && Objects.equals(this.sessionRef, ((ReplacementQuestion) other).sessionRef)
                && Objects.equals(this.candidates, ((ReplacementQuestion) other).candidates);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.sessionRef) * 31 + Objects.hashCode(this.candidates);
    }

    @Override
    public String toString() {
        return "ReplacementQuestion(sessionRef=" + this.sessionRef + ", candidates=" + this.candidates + ')';
    }
}
