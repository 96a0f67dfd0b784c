/*
 * Value object for a locally held relay invitation. The invitation id is required, the label and
 * endpoint URL may be null, and two flags complete it. equals compares all five fields, and
 * hashCode combines them with multiplier 31. toString hides every field.
 */
package unnamed;

public final class RelayInvitationLocalState {

    public final String invitationId;

    public final String label;

    public final String endpointUrl;

    public final boolean allowsRelay;

    public final boolean isLocal;

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelayInvitationLocalState)) {
            return false;
        }
        final RelayInvitationLocalState relayInvitationLocalState;
        if (!Objects2.equal(this.invitationId, (relayInvitationLocalState = (RelayInvitationLocalState)o).invitationId)) {
            return false;
        }
        if (!Objects2.equal(this.label, relayInvitationLocalState.label)) {
            return false;
        }
        if (!Objects2.equal(this.endpointUrl, relayInvitationLocalState.endpointUrl)) {
            return false;
        }
        if (this.allowsRelay != relayInvitationLocalState.allowsRelay) {
            return false;
        }
        if (this.isLocal != relayInvitationLocalState.isLocal) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // invitationId is dereferenced directly, because the constructor refuses null.
        int hash = this.invitationId.hashCode() * 31;
        String label = this.label;
        // A null label or endpointUrl contributes 0, so null and missing values hash alike.
        int hash1 = (hash + (label == null ? 0 : label.hashCode())) * 31;
        String endpointUrl = this.endpointUrl;
        int hash2 = HashUtil.hashBoolean((hash1 + (endpointUrl != null ? endpointUrl.hashCode() : 0)) * 31, 31, this.allowsRelay);
        return Boolean.hashCode(this.isLocal) + hash2;
    }

    @Override
    public final String toString() {
        // A fixed string is returned, so logging an instance never shows the id, label or URL.
        return "RelayInvitationLocalState(REDACTED)";
    }

    public RelayInvitationLocalState(final String invitationId, final String label, final String endpointUrl, final boolean allowsRelay, final boolean isLocal) {
        if (invitationId == null) {
            // Throwing null raises NullPointerException before any field is set.
            throw null;
        }
        this.invitationId = invitationId;
        this.label = label;
        this.endpointUrl = endpointUrl;
        this.allowsRelay = allowsRelay;
        this.isLocal = isLocal;
    }
}
