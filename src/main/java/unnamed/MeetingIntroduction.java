package unnamed;

import java.util.Arrays;

public final class MeetingIntroduction {
    public final int version;
    public final RecoveryAccountDescriptor descriptor;
    public final RecoveryDeviceEpochCertificate contact;
    public final CborEncoder key;
    public final byte[] binding;
    public final byte[] proof;
    public final byte[] extra;

    public MeetingIntroduction(int version, RecoveryAccountDescriptor descriptor, RecoveryDeviceEpochCertificate contact, CborEncoder key, byte[] proof, byte[] extra, byte[] binding) {
        this.version = version;
        this.descriptor = descriptor;
        this.contact = contact;
        this.key = key;
        this.binding = binding;
        this.proof = proof != null ? Arrays.copyOf(proof, proof.length) : null;
        this.extra = extra != null ? Arrays.copyOf(extra, extra.length) : null;
    }

    public final byte[] bindingCommitment() {
        return ProtocolCodecs.combine(ProtocolCodecs.bytesOf("org.draranex/account-introduction/commitment/1\u0000"), binding);
    }

    /** The encoding of the introduction's key. */
    public final byte[] keyBytes() {
        return key.toBytes();
    }

    /**
     * The introduction as consents are signed over it: the version, then the
     * descriptor, device certificate, key and binding, each with a 4-byte big-endian length.
     */
    public final byte[] encoded() {
        byte[][] parts = {IdentityRecoveryCodec.serializeAccountDescriptor(descriptor), contact.encoded(), keyBytes(), binding};
        int size = 4;
        for (byte[] part : parts) {
            size += 4 + part.length;
        }
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(size).putInt(version);
        for (byte[] part : parts) {
            out.putInt(part.length).put(part);
        }
        return out.array();
    }

    /**
     * The whole introduction as sent: encoded(), then the proof and the extra
     * bytes, each with a 4-byte big-endian length (an absent one is empty).
     */
    public final byte[] toBytes() {
        byte[] head = encoded();
        byte[] p = proof != null ? proof : new byte[0];
        byte[] x = extra != null ? extra : new byte[0];
        return java.nio.ByteBuffer.allocate(head.length + 8 + p.length + x.length)
            .put(head).putInt(p.length).put(p).putInt(x.length).put(x).array();
    }

    /**
     * The introduction as a record binds it: its readers (InvitationCodec, CborCodec.decodeRecord)
     * rebuild it with ProtocolCodecs.parseIntroduction, so this is the whole form toBytes writes.
     */
    public final byte[] getBinding() {
        return toBytes();
    }

    @Override
    public final String toString() {
        return "MeetingIntroduction(authenticated-account-binding)";
    }
}
