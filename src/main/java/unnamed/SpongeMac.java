/*
 * Implements the keyed and unkeyed hash functions of a signature parameter set using one shared
 * SHAKE digest built with 256. Each method absorbs its inputs in a fixed order and squeezes the
 * output with doFinal. Most outputs are n bytes, but treeSign squeezes enough bytes to split into
 * a message part and two indices. Because every method updates the same digest field, calls on one
 * instance must not overlap across threads.
 */
package unnamed;

public final class SpongeMac
extends SphincsParams {

    public final ShakeDigest digest = new ShakeDigest(256);

    public SpongeMac(int digestSize, int hmacLimit, int forsHeight, int forsTrees, int treeHeight) {
        super(digestSize, hmacLimit, forsHeight, forsTrees, treeHeight);
        new ShakeDigest(256);
    }

    @Override
    public final byte[] prf(Cursor address, byte[] secretKey, byte[] publicSeed) {
        byte[] result = new byte[this.n];
        // Absorbs the secret key, then the address bytes, then the public seed; changing this
        // order changes every derived value.
        this.digest.update(secretKey, 0, secretKey.length);
        ShakeDigest byteArrayBuffer = this.digest;
        byte[] byArray = address.bytes;
        byteArrayBuffer.update(byArray, 0, byArray.length);
        this.digest.update(publicSeed, 0, publicSeed.length);
        this.digest.doFinal(result, 0, result.length);
        return result;
    }

    @Override
    public final byte[] prfMsg(byte[] secretKey, Cursor address, byte[] publicSeed, byte[] message) {
        byte[] result = new byte[this.n];
        // Same order as prf, followed by the message.
        this.digest.update(secretKey, 0, secretKey.length);
        ShakeDigest byteArrayBuffer = this.digest;
        byte[] byArray = address.bytes;
        byteArrayBuffer.update(byArray, 0, byArray.length);
        this.digest.update(publicSeed, 0, publicSeed.length);
        this.digest.update(message, 0, message.length);
        this.digest.doFinal(result, 0, result.length);
        return result;
    }

    // Splits the digest output into message bytes, a tree index and a leaf index.
    @Override
    public final BitWriter treeSign(byte[] message, byte[] publicKeySeed, byte[] sk, byte[] context, byte[] seed) {
        // Byte counts are rounded up. With treeHeight 12 and forsTrees 14, md_size is (168 + 7) /
        // 8 = 21. With forsHeight 63 and layers 7, the lower split is 9 bits, giving tree_size 2,
        // and the remaining 54 bits give leaf_size 7, so 30 bytes are squeezed.
        int md_size = (this.treeHeight * this.forsTrees + 7) / 8;
        int tree_size = (7 + this.forsHeight / this.layers) / 8;
        int leaf_size = (7 + this.forsHeight - this.forsHeight / this.layers) / 8;
        int randBytes = md_size + tree_size + leaf_size;
        byte[] tmp = new byte[randBytes];
        this.digest.update(message, 0, message.length);
        this.digest.update(publicKeySeed, 0, publicKeySeed.length);
        this.digest.update(sk, 0, sk.length);
        // The context is optional and is left out of the hash entirely when null.
        if (context != null) {
            this.digest.update(context, 0, context.length);
        }
        this.digest.update(seed, 0, seed.length);
        this.digest.doFinal(tmp, 0, tmp.length);
        byte[] lar = new byte[8];
        // The leaf_size bytes right after the message part are right-aligned in 8 bytes, read
        // big-endian and masked to the upper split's bit count; in the example this keeps the low
        // 54 bits as the tree value.
        System.arraycopy(tmp, md_size, lar, 8 - leaf_size, leaf_size);
        long tree = Bytes2.bigEndianToLong(0, lar);
        tree &= -1L >>> 64 - (this.forsHeight - this.forsHeight / this.layers);
        byte[] lar2 = new byte[4];
        // The last tree_size bytes become the leaf value, masked to the lower split's bit count,
        // which is 9 bits in the example.
        System.arraycopy(tmp, leaf_size + md_size, lar2, 4 - tree_size, tree_size);
        int leaf = Bytes2.bigEndianToInt(0, lar2);
        leaf &= -1 >>> 32 - this.forsHeight / this.layers;
        // Only the first md_size bytes are kept as the message part.
        byte[] tmp2 = Objects2.copyOfRange(tmp, 0, md_size);
        return new BitWriter(tree, leaf, tmp2);
    }

    @Override
    public final byte[] thash(Cursor address, byte[] input, byte[] publicSeed) {
        // Absorbs the input first, then the address and the public seed, unlike prf, which starts
        // with the key.
        this.digest.update(input, 0, input.length);
        ShakeDigest byteArrayBuffer = this.digest;
        byte[] byArray = address.bytes;
        byteArrayBuffer.update(byArray, 0, byArray.length);
        this.digest.update(publicSeed, 0, publicSeed.length);
        byte[] result = new byte[this.n];
        this.digest.doFinal(result, 0, result.length);
        return result;
    }

    @Override
    public final byte[] hashMessage(byte[] random, byte[] root, byte[] publicSeed, byte[] input) {
        this.digest.update(random, 0, random.length);
        this.digest.update(root, 0, root.length);
        // The public seed is optional; when it is null it is not absorbed.
        if (publicSeed != null) {
            this.digest.update(publicSeed, 0, publicSeed.length);
        }
        this.digest.update(input, 0, input.length);
        byte[] result = new byte[this.n];
        this.digest.doFinal(result, 0, result.length);
        return result;
    }

    /**
     * Leaves the given array untouched.
     */
    @Override
    public final void clearSecret(byte[] secretKey) {
    }

    @Override
    public final byte[] chainHash(Cursor address, byte[] input, byte[] publicSeed) {
        byte[] result = new byte[this.n];
        this.digest.update(input, 0, input.length);
        ShakeDigest byteArrayBuffer = this.digest;
        byte[] byArray = address.bytes;
        byteArrayBuffer.update(byArray, 0, byArray.length);
        this.digest.update(publicSeed, 0, publicSeed.length);
        this.digest.doFinal(result, 0, result.length);
        return result;
    }

}
