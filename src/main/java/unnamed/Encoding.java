package unnamed;

import java.util.LinkedHashMap;

/** Checks of what a relay answers on the membership paths. */
public final class Encoding {
    private Encoding() {
    }

    // Limits of the pending-invitation records: the pending record (up to 35072 bytes, keys 0..4),
    // the published record (up to 33024 bytes, keys 0..5) and the journal reference the sealed
    // invitation is bound to (keys 0..6), each a flat map.
    public static final CborLimits PENDING_LIMITS = new CborLimits(35072, 2, 16, 5, 0);
    public static final CborLimits PUBLISH_LIMITS = new CborLimits(33024, 2, 16, 6, 0);
    public static final CborLimits JOURNAL_LIMITS = new CborLimits(2048, 2, 16, 7, 0);
    /** The published record's limits, under the name the meeting screen decodes it by. */
    public static final CborLimits DEFAULT_KEY = PUBLISH_LIMITS;

    /** The invitations opened through each journal, the latest one kept. */
    private static final java.util.Map<InvitationJournal, RelayGuestInvitation> opened = new java.util.WeakHashMap<>();

    /** Opens an invitation sealed under the journal's secret and valid at now. */
    public static RelayGuestInvitation openInvitation(InvitationJournal journal, byte[] sealed, long now) {
        return InvitationCodec.openSealed(journal, sealed, now);
    }

    /** Opens a sealed invitation handed back through a short reference, as openInvitation does. */
    public static RelayGuestInvitation decode(InvitationJournal journal, byte[] sealed, long now) {
        return InvitationCodec.openSealed(journal, sealed, now);
    }

    /** Keeps invitation as the latest one opened through journal. */
    public static void remember(InvitationJournal journal, RelayGuestInvitation invitation) {
        synchronized (opened) {
            opened.put(journal, invitation);
        }
    }

    /**
     * The proof a pending invitation carries: HMAC-SHA256 keyed by the secret hash over the label
     * the records use, the epoch (8 bytes, big-endian) and the invitation id.
     */
    public static byte[] invitationProof(long epoch, byte[] invitationId, byte[] secretHash) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secretHash, "HmacSHA256"));
            mac.update("DRARANEX-INVITATION-PROOF/1".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            mac.update(java.nio.ByteBuffer.allocate(8).putLong(epoch).array());
            return mac.doFinal(invitationId);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens an AEAD ciphertext (tag appended) with the 12-byte nonce and the associated data.
     * Algorithm 2 is AES-GCM, the cipher the app's other stores use; a failed tag fails as TRUST.
     */
    public static byte[] decrypt(int algorithm, byte[] key, byte[] nonce, byte[] associatedData, byte[] ciphertext) {
        Preconditions.require(algorithm == 2 && nonce.length == 12);
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.GCMParameterSpec(128, nonce));
            cipher.updateAAD(associatedData);
            return cipher.doFinal(ciphertext);
        } catch (javax.crypto.AEADBadTagException e) {
            throw new InvitationException(ErrorKind2.TRUST);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The invitation capabilities a relay reports come in its membership envelope (fields 0 and 1);
     * field 2 must name the account they were asked for. Anything else fails as TRUST.
     */
    public static void verifyCapabilities(String accountId, byte[] body) {
        LinkedHashMap fields = RelayWire.decodeMembership(body, new IntInterval(0, 2, 1));
        if (!Preconditions.requireText(fields, 2).equals(accountId)) {
            ErrorReporter.fail(ErrorKind2.TRUST);
        }
    }
}
