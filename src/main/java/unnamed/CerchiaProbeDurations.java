/*
 * Holds the three phase durations of one probe in milliseconds, with value equality over all three
 * fields and a hash built from the same fields.
 */
package unnamed;

public final class CerchiaProbeDurations {

    /**
     * Durata della preparazione locale, in millisecondi.
     */
    public final long localPrepareMs;

    /**
     * Durata dello scambio, in millisecondi.
     */
    public final long exchangeMs;

    /**
     * Durata della conclusione locale, in millisecondi.
     */
    public final long localFinishMs;

    public CerchiaProbeDurations(
        long localPrepareMs,
        long exchangeMs,
        long localFinishMs
    ) {
        // No range check is made, so negative or zero durations are stored as given.
        this.localPrepareMs = localPrepareMs;
        this.exchangeMs = exchangeMs;
        this.localFinishMs = localFinishMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also turns down null, so equals(null) returns false.
        if (!(o instanceof CerchiaProbeDurations)) {
            return false;
        }
        CerchiaProbeDurations other = (CerchiaProbeDurations) o;
        if (localPrepareMs != other.localPrepareMs) {
            return false;
        }
        if (exchangeMs != other.exchangeMs) {
            return false;
        }
        return localFinishMs == other.localFinishMs;
    }

    @Override
    public int hashCode() {
        // Each input is a field that equals compares, so equal instances always produce equal
        // hashes.
        int result = HashUtil.hashLong(Long.hashCode(localPrepareMs) * 31, 31, exchangeMs);
        return Long.hashCode(localFinishMs) + result;
    }

    @Override
    public String toString() {
        return "CerchiaProbeDurations(localPrepareMs=" + localPrepareMs + ", exchangeMs=" + exchangeMs + ", localFinishMs=" + localFinishMs + ")";
    }
}
