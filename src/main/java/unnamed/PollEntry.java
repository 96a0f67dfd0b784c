/*
 * Holds one polled entry: a sequence number, an expiry time, an envelope id and sealed bytes, each
 * also exposed under a second field name. Equality and hashing compare the arrays by content, and
 * toString formats both longs through CborKey.
 */
package unnamed;

import java.util.Arrays;

public final class PollEntry {
	public final long seq;
	public final long relayExpiresAt;
	public final byte[] envelopeId;
	public final byte[] sealedBytes;
	// The same values under the names their readers use.
	public final long relayExpiresAtMs;
	public final long index;
	public final byte[] id;
	public final byte[] payload;

	public PollEntry(final long seq, final long relayExpiresAt, final byte[] envelopeId, final byte[] sealedBytes) {
		this.seq = seq;
		// The arrays are stored as given, so the caller's later changes to them show through both
		// field names.
		this.envelopeId = envelopeId;
		this.relayExpiresAt = relayExpiresAt;
		this.sealedBytes = sealedBytes;
		this.relayExpiresAtMs = relayExpiresAt;
		this.index = seq;
		this.id = envelopeId;
		this.payload = sealedBytes;
	}

	@Override public final boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof PollEntry)) return false;
		final PollEntry f = (PollEntry) o;
		// Separate arrays with equal contents count as equal, so two entries built from copies are
		// equal.
		return this.seq == f.seq
		           && Arrays.equals(this.envelopeId, f.envelopeId)
		           && this.relayExpiresAt == f.relayExpiresAt
		           && Arrays.equals(this.sealedBytes, f.sealedBytes);
	}

	@Override public final int hashCode() {
		// The hash builds up in steps: the sequence hash times 31 seeds the envelope id hash, the
		// expiry is mixed in, and then the sealed bytes hash is added.
		final int seqHash = Long.hashCode(this.seq) * 31;
		final int partial = HashUtil.hashBytes(this.envelopeId, seqHash, 31);
		final int mixed = HashUtil.hashLong(partial, 31, this.relayExpiresAt);
		return Arrays.hashCode(this.sealedBytes) + mixed;
	}

	@Override public final String toString() {
		final String seqText = CborKey.format(this.seq);
		final String envelopeText = Arrays.toString(this.envelopeId);
		final String expiresText = CborKey.format(this.relayExpiresAt);
		final String sealedText = Arrays.toString(this.sealedBytes);
		return HashUtil.concatAll("PollEntry(seq=", seqText, ", envelopeId=", envelopeText, ", relayExpiresAt=")
		                 .append(expiresText).append(", sealedBytes=").append(sealedText).append(")").toString();
	}
}
