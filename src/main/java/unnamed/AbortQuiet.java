/*
 * Event wrapping one final ControlDemand, usable as both a control event and a lifecycle event.
 * Equality and hash depend only on that demand, compared through Objects2.areEqual, so two
 * instances wrapping equal demands act as the same map key.
 */
package unnamed;

public final class AbortQuiet implements ControlEvent, LifecycleEvent {
    public final ControlDemand quiet;

    @Override
    public final int hashCode() {
        return quiet.hashCode();
    }

    @Override
    public final String toString() {
        return "AbortQuiet(quiet=" + quiet + ")";
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AbortQuiet)) {
            return false;
        }

        AbortQuiet abortQuiet = (AbortQuiet) object;
        if (!Objects2.areEqual(quiet, abortQuiet.quiet)) {
            return false;
        }
        return true;
    }

    public AbortQuiet(ControlDemand quiet) {
        this.quiet = quiet;
    }
}
