/*
 * Pairs a required coordinator status with optional committed evidence. equals and hashCode cover
 * both values, while toString returns fixed text so neither value is printed.
 */
package unnamed;

public final class CoordinatorObservation {
    public final CommittedEvidence detail;

    public final B1CoordinatorStatus coordinator;

    public CoordinatorObservation(final B1CoordinatorStatus coordinator, final CommittedEvidence detail) {
        // getClass throws NullPointerException on a null coordinator, so only detail may be null.
        coordinator.getClass();
        this.coordinator = coordinator;
        this.detail = detail;
    }

    @Override
    public final boolean equals(final Object o) {
        return this == o || (o instanceof CoordinatorObservation && Objects2.areEqual(this.coordinator, ((CoordinatorObservation) o).coordinator) && Objects2.areEqual(this.detail, ((CoordinatorObservation) o).detail));
    }

    @Override
    public final int hashCode() {
        final CommittedEvidence detail = this.detail;
        return this.coordinator.hashCode() * 31 + (detail == null ? 0 : detail.hashCode());
    }

    @Override
    public final String toString() {
        return "B1CoordinatorObservation(REDACTED)";
    }
}
