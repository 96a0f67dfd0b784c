/*
 * Value object grouping the offer, request, capsule and transcripts of an opened bootstrap
 * request, with field-by-field equality, a matching hash and a readable toString.
 */
package unnamed;

public final class OpenedBootstrapRequest {
    public final BootstrapOffer offer;
    public final BootstrapRequest request;
    public final BootstrapCapsule capsule;
    public final BootstrapTranscript transcript;
    public final Transcript relation;

    public OpenedBootstrapRequest(BootstrapOffer bootstrapOffer, BootstrapRequest bootstrapRequest, BootstrapCapsule bootstrapCapsule, BootstrapTranscript bootstrapTranscript, Transcript payload) {
        this.offer = bootstrapOffer;
        this.request = bootstrapRequest;
        this.capsule = bootstrapCapsule;
        this.transcript = bootstrapTranscript;
        this.relation = payload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OpenedBootstrapRequest)) {
            return false;
        }
        OpenedBootstrapRequest other = (OpenedBootstrapRequest) obj;
        // The offer goes through Objects2.areEqual, while the other four fields call equals
        // directly, so those four must not be null.
        return Objects2.areEqual(this.offer, other.offer) && this.request.equals(other.request) && this.capsule.equals(other.capsule) && this.transcript.equals(other.transcript) && this.relation.equals(other.relation);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold over the same five fields that equals uses: if each hashes
        // to 1, the steps give 32, 993, 30784 and 954305.
        return (((((((this.offer.hashCode() * 31) + this.request.hashCode()) * 31) + this.capsule.hashCode()) * 31) + this.transcript.hashCode()) * 31) + this.relation.hashCode();
    }

    @Override
    public final String toString() {
        BootstrapOffer bootstrapOffer = this.offer;
        BootstrapRequest bootstrapRequest = this.request;
        BootstrapCapsule bootstrapCapsule = this.capsule;
        BootstrapTranscript bootstrapTranscript = this.transcript;
        Transcript payload = this.relation;
        // Renders every field in constructor order, as in OpenedBootstrapRequest(offer=...,
        // request=..., ...).
        return "OpenedBootstrapRequest(offer=" + bootstrapOffer + ", request=" + bootstrapRequest + ", capsule=" + bootstrapCapsule + ", transcript=" + bootstrapTranscript + ", relation=" + payload + ")";
    }
}
