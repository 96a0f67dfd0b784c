/*
 * Computes record tags by running a shared digest over a 13-byte header and the record data, then
 * cutting the result to the tag length. The tag length, block size and nonce length are fixed at
 * construction from the session's settings.
 */
package unnamed;

public final class RecordMac {
    public final SessionKeyHolder context;
    public final ByteDigest mac;
    public final int digestSize;
    public final int tagLength;
    public final int nonceLength;

    public RecordMac(SessionKeyHolder sessionKeyHolder, ByteDigest mac) {
        this.context = sessionKeyHolder;
        this.mac = mac;
        int digestLength = mac.getDigestLength();
        // With truncated HMAC on, a 32-byte digest gives a 10-byte tag; with it off, the full
        // length is kept.
        this.tagLength = sessionKeyHolder.getResult().truncatedHmac ? Math.min(digestLength, 10) : digestLength;
        this.digestSize = mac.getBlockLength();
        // A legacy session with a 20-byte digest gets 4; otherwise it is the block length over 8,
        // so a 64-byte block gives 8.
        this.nonceLength = ((HandshakeContext) sessionKeyHolder.target).getSession().hashState.isLegacy() && mac.getDigestLength() == 20 ? 4 : this.digestSize / 8;
    }

    public final byte[] computeTag(long sequence, short type, byte[] data, int dataOffset, int dataLen) {
        SuiteNames cipherSuite = ((HandshakeContext) this.context.target).getSession().hashState;

        // The header holds the sequence in bytes 0–7, the type in byte 8, the version in bytes
        // 9–10 and the data length in bytes 11–12.
        byte[] seq = new byte[13];

        ByteUtils.writeLong(sequence, 0, seq);
        seq[8] = (byte) type;
        ByteUtils.writeVersion(cipherSuite, seq, 9);
        ByteUtils.writeLength(seq, dataLen, 11);

        ByteDigest dig = this.mac;
        dig.update(seq, 0, seq.length);
        dig.update(data, dataOffset, dataLen);
        byte[] macTag = dig.digest();

        int len = macTag.length;
        // A digest no longer than tagLength is returned as is; a longer one keeps only its leading
        // tagLength bytes.
        if (len <= this.tagLength) {
            return macTag;
        } else {
            byte[] truncated = new byte[this.tagLength];
            System.arraycopy(macTag, 0, truncated, 0, Math.min(macTag.length, this.tagLength));
            return truncated;
        }
    }
}
