/*
 * Holds the values of one connection: four strings, a start and end time, a route context, an
 * optional version and a note. equals and hashCode cover only the nine constructor parameters, not
 * the alias fields filled from them. toString returns fixed text and shows no field values.
 */
package unnamed;

public final class MeetingConnection {
    public final String sessionId, peerName, commitHash, label;
    public final long startTime, endTime;
    public final RecoveryRouteContext state;
    public final Long version;
    public final String note;
    // The same values under the names other callers read: the peer's public key (label), its
    // account id (sessionId), its display name (commitHash), the authenticated route (state) and
    // the relay service it was met through (note).
    public final String publicKeyHex, contactId, id, name, serviceKey, localStorageNamespace;
    public final RecoveryRouteContext route;

    public MeetingConnection(String sessionId, String peerName, String commitHash, String label,
                             long startTime, long endTime, RecoveryRouteContext state,
                             Long version, String note) {
        this.sessionId = sessionId;
        this.peerName = peerName;
        this.commitHash = commitHash;
        this.label = label;
        this.startTime = startTime;
        this.endTime = endTime;
        this.state = state;
        this.version = version;
        this.note = note;
        this.publicKeyHex = label;
        this.contactId = this.id = sessionId;
        this.name = commitHash;
        this.serviceKey = this.localStorageNamespace = note;
        this.route = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MeetingConnection that)) return false;
        // sessionId, peerName and label are compared with equals and must be non-null, or
        // NullPointerException is thrown. commitHash, version and note may be null. state is
        // compared by identity.
        return sessionId.equals(that.sessionId) &&
               peerName.equals(that.peerName) &&
               Objects2.areEqual(commitHash, that.commitHash) &&
               label.equals(that.label) &&
               startTime == that.startTime &&
               endTime == that.endTime &&
               state == that.state &&
               Objects2.areEqual(version, that.version) &&
               Objects2.areEqual(note, that.note);
    }

    @Override
    public int hashCode() {
        // Folds sessionId, peerName, commitHash, label, startTime and endTime with multiplier 31
        // through HashUtil. It then adds state, version and note, multiplying by 31 between steps.
        // A null version or note counts as 0, while a null state throws.
        int result = HashUtil.hashLong(HashUtil.hashLong(
                HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(
                        sessionId.hashCode() * 31, 31, peerName), 31, commitHash), 31, label),
                31, startTime), 31, endTime);
        result = (state.hashCode() + result) * 31;
        result = (result + (version == null ? 0 : version.hashCode())) * 31;
        return result + (note != null ? note.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The text is constant, so logging an instance never prints its ids, keys or route.
        return "MeetingConnection(bilateral-commit-verified)";
    }
}
