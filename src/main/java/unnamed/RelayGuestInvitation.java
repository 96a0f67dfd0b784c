/*
 * Holds a guest invitation to a relay: the source account record, the owner binding, the signer,
 * an expiry in milliseconds, and private copies of the seed and proof bytes. The invitation id is
 * the SHA-256 digest of the proof bytes, encoded through MultiFunction kind 24. secret,
 * fingerprint and epoch give the seed, the id and the binding's generation under the names the
 * pending-invitation check reads. Validation accepts only times from 0 up to, but not including,
 * the expiry. For an accepted time, it stamps the source with the time in whole seconds.
 */
package unnamed;

import java.util.Arrays;

public final class RelayGuestInvitation {
    public final AccountRecord2 source;
    public final RelayOwnerBinding recipient;
    public final MeetingInvitation2 signer;
    public final long expiryMillis;
    public final byte[] seedBytes;
    public final byte[] proofBytes;
    public final String invitationId;
    /** The seed as the invitation's secret, and the id as its fingerprint, as the pending-invitation check reads them. */
    public final byte[] secret;
    public final String fingerprint;
    /** The owner binding's generation, as the pending-invitation check reads the invitation's epoch. */
    public final long epoch;

    /** The validity check of the pending-invitation opener: the same as validateAndSetTime. */
    public final void checkValidAt(long currentMillis) {
        validateAndSetTime(currentMillis);
    }

    public final void validateAndSetTime(long currentMillis) {
        boolean valid;
        // With an expiry of 1000, a time of 999 is valid, while 1000 and -1 are not.
        if (currentMillis >= 0L && currentMillis < this.expiryMillis) {
            valid = true;
        } else {
            valid = false;
        }
        InvitationDefaults defaults = RelayInvitations.defaults;
        if (valid) {
            // Integer division drops the remainder, so 12345 ms stamps 12 s.
            long currentSeconds = currentMillis / 1000L;
            this.source.setTimestamp(currentSeconds);
        } else {
            // An invalid time is reported as a VALIDITY error, and the source's timestamp is left
            // unchanged.
            ErrorReporter.reportError(ErrorKind2.VALIDITY);
        }
    }

    @Override
    public final String toString() {
        // The same fixed text every time, so logging an invitation does not show its seed, proof
        // or id.
        return "RelayGuestInvitation(REDACTED)";
    }

    public RelayGuestInvitation(AccountRecord2 source, RelayOwnerBinding recipient, MeetingInvitation2 signer, MeetingIntroduction introduction, long expiryMillis, byte[] seedBytes, byte[] proofBytes) {
        this.source = source;
        this.recipient = recipient;
        this.signer = signer;
        this.expiryMillis = expiryMillis;
        // The arrays are copied, so later changes to the caller's arrays do not affect the
        // invitation. A null array throws NullPointerException.
        this.seedBytes = Arrays.copyOf(seedBytes, seedBytes.length);
        this.proofBytes = Arrays.copyOf(proofBytes, proofBytes.length);
        // The digest is taken over the copy, so the id matches the stored proof bytes.
        byte[] digest = HashUtil.digest2("SHA-256", this.proofBytes);
        InvitationDefaults defaults = RelayInvitations.defaults;
        this.invitationId = ByteArrays.encodeWith(digest, new MultiFunction(24));
        this.secret = this.seedBytes;
        this.fingerprint = this.invitationId;
        this.epoch = recipient.generation;
    }

}
