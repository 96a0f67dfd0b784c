/*
 * Holds one bootstrap exchange as an immutable value: the whole transcript, the offer and the
 * request, each as bytes paired with a hex digest, plus the inviter and requester endpoints. The
 * constructor only stores its arguments and checks nothing, so nothing here ties a digest to its
 * bytes. equals, hashCode and toString treat all eight fields together as the value.
 */
package unnamed;

import java.util.Arrays;

public final class BootstrapTranscript {
    public final ImmutableBytes transcriptBytes;
    public final HexDigest transcriptDigest;
    public final ImmutableBytes offerBytes;
    public final HexDigest offerDigest;
    public final ImmutableBytes requestBytes;
    public final HexDigest requestDigest;
    public final BootstrapEndpoint inviterEndpoint;
    public final BootstrapEndpoint requesterEndpoint;

    /**
     * Arguments are stored as given. equals and hashCode dereference every field, so a transcript
     * built with any null argument makes them throw NullPointerException.
     */
    public BootstrapTranscript(ImmutableBytes transcriptBytes, HexDigest transcriptDigest, ImmutableBytes offerBytes, HexDigest offerDigest, ImmutableBytes requestBytes, HexDigest requestDigest, BootstrapEndpoint inviterEndpoint, BootstrapEndpoint requesterEndpoint) {
        this.transcriptBytes = transcriptBytes;
        this.transcriptDigest = transcriptDigest;
        this.offerBytes = offerBytes;
        this.offerDigest = offerDigest;
        this.requestBytes = requestBytes;
        this.requestDigest = requestDigest;
        this.inviterEndpoint = inviterEndpoint;
        this.requesterEndpoint = requesterEndpoint;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof BootstrapTranscript) {
            BootstrapTranscript that = (BootstrapTranscript) other;
            // Two transcripts are equal only when all eight fields match by their own equals,
            // compared in declaration order and stopping at the first mismatch.
            return this.transcriptBytes.equals(that.transcriptBytes) && this.transcriptDigest.equals(that.transcriptDigest) && this.offerBytes.equals(that.offerBytes) && this.offerDigest.equals(that.offerDigest) && this.requestBytes.equals(that.requestBytes) && this.requestDigest.equals(that.requestDigest) && this.inviterEndpoint.equals(that.inviterEndpoint) && this.requesterEndpoint.equals(that.requesterEndpoint);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The running hash is threaded through HashUtil with factor 31, one field at a time in
        // declaration order; only the transcript bytes enter through Arrays.hashCode, while the
        // offer and request bytes go through HashUtil.hashBytes.
        int hashCode = HashUtil.hashString(Arrays.hashCode(this.transcriptBytes.bytes) * 31, 31, this.transcriptDigest.value);
        int hashCode2 = HashUtil.hashString(HashUtil.hashBytes(this.offerBytes.bytes, hashCode, 31), 31, this.offerDigest.value);
        int hashCode3 = HashUtil.hashString(HashUtil.hashBytes(this.requestBytes.bytes, hashCode2, 31), 31, this.requestDigest.value);
        // The endpoints come last through their plain hashCode: the inviter's is added to the hash
        // so far and the sum multiplied by 31, then the requester's is added with no further
        // multiply.
        int i = (this.inviterEndpoint.hashCode() + hashCode3) * 31;
        return this.requesterEndpoint.hashCode() + i;
    }

    @Override
    public final String toString() {
        ImmutableBytes immutableBytes = this.transcriptBytes;
        HexDigest hexDigest = this.transcriptDigest;
        ImmutableBytes immutableBytes2 = this.offerBytes;
        HexDigest hexDigest2 = this.offerDigest;
        ImmutableBytes immutableBytes3 = this.requestBytes;
        HexDigest hexDigest3 = this.requestDigest;
        BootstrapEndpoint bootstrapEndpoint = this.inviterEndpoint;
        BootstrapEndpoint bootstrapEndpoint2 = this.requesterEndpoint;
        // Fields are rendered in constructor order, each by its own toString.
        StringBuilder sb = new StringBuilder();
        sb.append("BootstrapTranscript(transcriptBytes=");
        sb.append(immutableBytes);
        sb.append(", transcriptDigest=");
        sb.append(hexDigest);
        sb.append(", offerBytes=");
        sb.append(immutableBytes2);
        sb.append(", offerDigest=");
        sb.append(hexDigest2);
        sb.append(", requestBytes=");
        sb.append(immutableBytes3);
        sb.append(", requestDigest=");
        sb.append(hexDigest3);
        sb.append(", inviterEndpoint=");
        sb.append(bootstrapEndpoint);
        sb.append(", requesterEndpoint=");
        sb.append(bootstrapEndpoint2);
        sb.append(")");
        return sb.toString();
    }
}
