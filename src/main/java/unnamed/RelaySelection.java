/*
 * Immutable trio of optional 64-character lowercase hex hashes, checked in the constructor, which
 * throws when a rule fails. The first two are either both present or both absent, and the third
 * may appear only with the first. Equality and hashing cover all three fields and treat null as a
 * value of its own, while toString prints a fixed text.
 */
package unnamed;

public final class RelaySelection {
    public final String primaryHash;
    public final String secondaryHash;
    public final String tertiaryHash;

    public RelaySelection(String primaryHash, String secondaryHash, String tertiaryHash) {
        this.primaryHash = primaryHash;
        this.secondaryHash = secondaryHash;
        this.tertiaryHash = tertiaryHash;
        // The first two hashes come together; the third needs the first.
        if ((primaryHash == null) != (secondaryHash == null)) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }
        // Each present hash is checked against the pattern of 64 lowercase hex digits, so
        // uppercase hex is rejected.
        if (primaryHash != null && !HashUtil.matchesRegexBoth("[0-9a-f]{64}", primaryHash, primaryHash)) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }
        if (secondaryHash != null && !HashUtil.matchesRegexBoth("[0-9a-f]{64}", secondaryHash, secondaryHash)) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }
        if (tertiaryHash != null && (primaryHash == null || !HashUtil.matchesRegexBoth("[0-9a-f]{64}", tertiaryHash, tertiaryHash))) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }
    }

    @Override
    public final String toString() {
        // A fixed string is returned so that the hash values never appear in logs or error text.
        return "SocialRelaySelection(REDACTED)";
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier scheme with 0 for a null field, computed as ((h1 * 31) +
        // h2) * 31 + h3; with all three fields null the result is 0.
        int result = (primaryHash == null ? 0 : primaryHash.hashCode()) * 31;
        result = (result + (secondaryHash == null ? 0 : secondaryHash.hashCode())) * 31;
        result = result + (tertiaryHash == null ? 0 : tertiaryHash.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RelaySelection)) return false;
        RelaySelection o = (RelaySelection) other;
        if (!Equality.areEqual(primaryHash, o.primaryHash)) return false;
        if (!Equality.areEqual(secondaryHash, o.secondaryHash)) return false;
        if (!Equality.areEqual(tertiaryHash, o.tertiaryHash)) return false;
        return true;
    }
}
