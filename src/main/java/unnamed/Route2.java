/*
 * Groups a bootstrap request, a transcript, a core-active flag and an HKDF root list with its own
 * copy of the travel bytes.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class Route2 {
    public final BootstrapRequest evidenceSource;
    public final Transcript evidenceKind;
    public final boolean coreActive;
    public final List hkdfRoots;
    public final byte[] travel;

    public Route2(BootstrapRequest evidenceSource, Transcript evidenceKind, boolean coreActive, byte[] travel, byte[] extra, List hkdfRoots) {
        this.evidenceSource = evidenceSource;
        this.evidenceKind = evidenceKind;
        this.coreActive = coreActive;
        this.hkdfRoots = hkdfRoots;
        // A copy is kept so that later changes to the caller's array do not reach this object;
        // null stays null.
        this.travel = travel != null ? Arrays.copyOf(travel, travel.length) : null;
        if (extra != null) {
            Arrays.copyOf(extra, extra.length);
        }
    }

    @Override
    public final String toString() {
        // Prints only coreActive; no byte contents or other fields reach the string.
        return "B1CommittedEvidence(public, coreActive=" + this.coreActive + ")";
    }
}
