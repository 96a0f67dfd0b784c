/*
 * Computes a Poly1305 one-time authenticator. update gathers input into 16-byte blocks.
 * processBlock folds each block into the accumulator h, held as five 26-bit limbs, and multiplies
 * it by the key r modulo 2^130−5. finish pads and absorbs the last block, fully reduces h, adds
 * pad and writes a 16-byte tag. The key fields r, s and pad are never assigned in this class, so
 * they must be filled before the first update. finish clears h and bufferPos but keeps the key.
 */
package unnamed;

public final class Poly1305 {

    public final byte[] buffer = new byte[0x10];

    public int bufferPos  = 0;

    public int r0, r1, r2, r3, r4  ;   // 认证用的密钥 r
    public int s1, s2, s3, s4      ;   // r 的混合运算值
    public int h0, h1, h2, h3, h4  ;   // 内部状态
    public int pad0, pad1, pad2, pad3  ;   // 认证用的密钥 pad，与混合后的内部状态相加后用于出结果

    /**
     * Widens x without sign extension, so a limb is multiplied as an unsigned 32-bit value in
     * 64-bit arithmetic; y widens as a signed int.
     */
    public static final long unsignedMultiply(int x, int y) {
        return (((long) (x)) & 0xffffffffL) * (y);
    }

    public final void processBlock() {
        final byte[] blk = this.buffer;
        // A short block gets a 0x01 byte right after its data and zeros after that, which takes
        // the place of the 2^128 bit that a full block gets below; for example, 5 bytes of data
        // leave 0x01 at index 5.
        if (bufferPos < 16) {
            blk[bufferPos] = (byte) 0x01;
            for (int i = bufferPos + 1; i < 16; ++i) blk[i] = (byte) 0x00;
        }

        final long t0 = ProtocolCodecs.readLeInt(0, blk) & 0xFFFFFFFFL;
        final long t1 = ProtocolCodecs.readLeInt(4, blk) & 0xFFFFFFFFL;
        final long t2 = ProtocolCodecs.readLeInt(8, blk) & 0xFFFFFFFFL;
        final long t3 = ProtocolCodecs.readLeInt(12, blk) & 0xFFFFFFFFL;

        // Splits the 128-bit little-endian block into 26-bit limbs: h1 takes bits 26..51 by
        // shifting the joined t1:t0 right by 26, h2 takes bits 52..77, h3 takes bits 78..103, and
        // h4 takes the top 24 bits 104..127.
        h0 += (int)(t0 & 0x03FFFFFFL);
        h1 += (int)(((t1 << 32) | t0) >>> 26 & 0x03FFFFFFL);
        h2 += (int)(((t2 << 32) | t1) >>> 20 & 0x03FFFFFFL);
        h3 += (int)(((t3 << 32) | t2) >>> 14 & 0x03FFFFFFL);
        h4 += (int)(t3 >>> 8);
        // Bit 128 lies at bit 24 of h4, because h4 starts at bit 104.
        if (bufferPos == 16) h4 += (1 << 24);

        // Product h·r column by column, with the s values used for the terms that wrap past 2^130;
        // each term goes through unsignedMultiply and is summed in 64 bits.
        final long tp0 = unsignedMultiply(h0, r0)
                + unsignedMultiply(h1, s4)
                + unsignedMultiply(h2, s3)
                + unsignedMultiply(h3, s2)
                + unsignedMultiply(h4, s1);
        final long tp1 = unsignedMultiply(h0, r1)
                + unsignedMultiply(h1, r0)
                + unsignedMultiply(h2, s4)
                + unsignedMultiply(h3, s3)
                + unsignedMultiply(h4, s2);
        final long tp2 = unsignedMultiply(h0, r2)
                + unsignedMultiply(h1, r1)
                + unsignedMultiply(h2, r0)
                + unsignedMultiply(h3, s4)
                + unsignedMultiply(h4, s3);
        final long tp3 = unsignedMultiply(h0, r3)
                + unsignedMultiply(h1, r2)
                + unsignedMultiply(h2, r1)
                + unsignedMultiply(h3, r0)
                + unsignedMultiply(h4, s4);
        final long tp4 = unsignedMultiply(h0, r4)
                + unsignedMultiply(h1, r3)
                + unsignedMultiply(h2, r2)
                + unsignedMultiply(h3, r1)
                + unsignedMultiply(h4, r0);

        // Carries the bits above 26 of each column into the next, which leaves 26 bits per limb.
        final long c1 = tp1 + (tp0 >>> 26);
        final long c2 = tp2 + (c1 >>> 26);
        h1 = ((int) c1) & 0x03ffffff;
        final long c3 = tp3 + (c2 >>> 26);
        h2 = ((int) c2) & 0x03ffffff;
        final long c4 = tp4 + (c3 >>> 26);
        h3 = ((int) c3) & 0x03ffffff;
        h4 = ((int) c4) & 0x03ffffff;
        final int u0 = ((int) tp0) & 0x03ffffff;
        // cc is the overflow past bit 130, and it re-enters at limb 0 multiplied by 5 because
        // 2^130 ≡ 5 mod 2^130−5; for example, cc=2 and u0=10 give d0=20, and the carry out of d0
        // then moves into h1.
        final int cc = (int)(c4 >>> 26);
        final int d0 = cc * 5 + u0;
        h1 += d0 >>> 26;
        h0 = d0 & 0x03ffffff;
    }

    /**
     * Copies input into the buffer at most 16 bytes at a time. A full buffer is processed only
     * once more input arrives, so the last block, full or not, waits for finish and gets its
     * padding there. len 0 copies nothing.
     */
    public final void update(byte[] inBuf, int inOff, int len) {
        for (int rel = 0; len > rel; ) {
            int need = bufferPos;
            if (need == 16) {
                processBlock();
                bufferPos = 0;
                need = 0;
            }
            int want = Math.min(len - rel, 16 - need);
            System.arraycopy(inBuf, rel + inOff, this.buffer, bufferPos, want);
            rel += want;
            bufferPos += want;
        }
    }

    public final int doFinal(int outOff, byte[] output) {
        return finish(outOff, output);
    }

    /**
     * Throws BufferTooShortException unless 16 bytes fit from outOff, before any state changes.
     */
    public final int finish(int outOff, byte[] output) {
        if ((outOff + 16) > output.length) {
            throw new BufferTooShortException("Output buffer is too short.");
        }
        // process the remaining block
        if (bufferPos > 0) {
            processBlock();
        }
        // fully carry h
        int u0, u1, u2, u3, u4;
        // The overflow out of h4 re-enters at h0 multiplied by 5, as in processBlock.
        u1 = h1 + (h0 >>> 26);
        u2 = h2 + (u1 >>> 26); h1 = u1 & 0x03ffffff;
        u3 = h3 + (u2 >>> 26); h2 = u2 & 0x03ffffff;
        u4 = h4 + (u3 >>> 26); h3 = u3 & 0x03ffffff;
        u0 = (u4 >>> 26) * 5 + (h0 & 0x03ffffff); h4 = u4 & 0x03ffffff;
        u1 = (u0 >>> 26) + (h1 & 0x03ffffff); h0 = u0 & 0x03ffffff;
        h1 = u1;
        // compute h + - p
        u0 = h0 + 5;
        u1 = (u0 >>> 26) + u1;
        u2 = (u1 >>> 26) + h2;
        u3 = (u2 >>> 26) + h3;
        u4 = (u3 >>> 26) + h4 - (int)(1 << 26);
        // select h if h < p, or h + - p if h >= p
        //noinspection NumericOverflow
        int mask = (u4 >>> 31) - 1;
        // mask is 0 when u4 is negative (u4>>>31 is 1), which keeps h, and all ones otherwise,
        // which takes h−p; no branch is needed.
        int negMask = ~mask;
        h0 = (h0 & negMask) | (u0 & mask & 0x03ffffff);
        h1 = (h1 & negMask) | (u1 & mask & 0x03ffffff);
        h2 = (h2 & negMask) | (u2 & mask & 0x03ffffff);
        h3 = (h3 & negMask) | (u3 & mask & 0x03ffffff);
        h4 = (h4 & negMask) | (u4 & mask);
        // h %= 2^128
        final long f0 = (h0 | h1 << 26) & 0xffffffffL;
        final long f1 = (h1 >>> 6 | h2 << 20) & 0xffffffffL;
        final long f2 = (h2 >>> 12 | h3 << 14) & 0xffffffffL;
        final long f3 = (h3 >>> 18 | h4 << 8) & 0xffffffffL;
        // r = (h + pad) % (2^128)
        long f;
        // Adds pad word by word and passes the carry f>>>32 upward. The carry out of the last word
        // is dropped, which gives the sum modulo 2^128, written little-endian.
        f = f0 + (pad0 & 0xffffffffL);
        ProtocolCodecs.writeLeInt(output, (int)f, outOff);
        f = f1 + (pad1 & 0xffffffffL) + (f >>> 32);
        ProtocolCodecs.writeLeInt(output, (int)f, outOff + 4);
        f = f2 + (pad2 & 0xffffffffL) + (f >>> 32);
        ProtocolCodecs.writeLeInt(output, (int)f, outOff + 8);
        f = f3 + (pad3 & 0xffffffffL) + (f >>> 32);
        ProtocolCodecs.writeLeInt(output, (int)f, outOff + 12);

        // Resets the message state while the key fields stay as they were, so another message can
        // follow under the same key.
        bufferPos = 0;
        h0 = h1 = h2 = h3 = h4 = 0;

        return 0x10;
    }

}
