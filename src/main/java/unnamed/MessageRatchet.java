/*
 * Advances a key and a chain value with one shared digest. absorb folds input into the chain
 * value; ratchet derives the next key from the sequence number, the current key and the chain
 * value, and refreshes the chain value every tenth sequence. Both methods lock the instance, so
 * their calls never interleave.
 */
package unnamed;

public final class MessageRatchet {
    public byte[] key;
    public byte[] chainValue;
    public Digest mac;
    public long sequence;
    public long rekeyCount;


    public final void absorb(final byte[] input) {
        synchronized (this) {
            if (!Objects2.isEmpty(input))
                mac.update(input, 0, input.length);
            mac.update(chainValue, 0, chainValue.length);
            // The digest result is written over chainValue from index 0.
            mac.doFinal(0, chainValue);
        }
    }


    // Derives the next key; every tenth step the chain value is refreshed as well.
    public final synchronized void ratchet() {
        Digest digest = mac;
        // Feeds the pre-increment sequence as eight bytes, least significant first. When sequence
        // moves from 9 to 10, the chain refresh below runs.
        long value = sequence++;
        for (int i = 0; i != 8; i++) {
            digest.updateByte((byte) value);
            value >>>= 8;
        }
        digest.update(key, 0, key.length);
        digest.update(chainValue, 0, chainValue.length);
        digest.doFinal(0, key);
        if (sequence % 10L == 0L) {
            digest.update(chainValue, 0, chainValue.length);
            value = rekeyCount++;
            for (int i = 0; i != 8; i++) {
                digest.updateByte((byte) value);
                value >>>= 8;
            }
            digest.doFinal(0, chainValue);
        }
    }
}
