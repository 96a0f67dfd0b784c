package unnamed;

/**
 * WOTS+ and FORS helpers of the hash-based (SPHINCS+ / SLH-DSA) scheme over one parameter set:
 * base-w digits, hash chains, FORS message indices and the FORS public key from a signature.
 */
public final class Encoder {
    public final SphincsParams params;

    public Encoder(SphincsParams params) {
        this.params = params;
    }

    /** Writes outLen base-16 digits of x, from byte xOff on, into out from outOff. */
    public final void baseW(byte[] x, int xOff, int[] out, int outOff, int outLen) {
        int total = 0;
        int bits = 0;
        for (int i = 0; i < outLen; i++) {
            if (bits == 0) {
                total = x[xOff++] & 0xff;
                bits = 8;
            }
            bits -= params.logW;
            out[outOff + i] = (total >>> bits) & ((1 << params.logW) - 1);
        }
    }

    /** Applies steps chain hashes to x, starting at position start, under the given address. */
    public final byte[] chain(byte[] x, int start, int steps, byte[] pkSeed, Cursor adrs) {
        byte[] node = x.clone();
        for (int j = start; j < start + steps; j++) {
            // The hash address sits in the last word of the address.
            ProtocolCodecs.putInt(adrs.bytes, j, 28);
            node = params.chainHash(adrs, pkSeed, node);
        }
        return node;
    }

    /** Splits the digest into trees indices of height bits each, least significant bit first. */
    public static int[] split(byte[] digest, int height, int trees) {
        int offset = 0;
        int[] indices = new int[trees];
        for (int i = 0; i < trees; i++) {
            for (int j = 0; j < height; j++) {
                indices[i] ^= ((digest[offset >> 3] >> (offset & 7)) & 1) << j;
                offset++;
            }
        }
        return indices;
    }

    /** Rebuilds every FORS tree root from the signature and hashes the roots into the FORS public key. */
    public final byte[] compress(Signature2[] signatures, byte[] digest, byte[] pkSeed, Cursor adrs) {
        int height = params.treeHeight;
        int trees = params.forsTrees;
        int[] indices = split(digest, height, trees);
        byte[][] roots = new byte[trees][];
        for (int i = 0; i < trees; i++) {
            int index = (i << height) + indices[i];
            adrs.setTreeHeight(0);
            adrs.setTreeIndex(index);
            byte[] node = params.chainHash(adrs, pkSeed, signatures[i].value);
            byte[][] path = signatures[i].authPath;
            for (int j = 0; j < height; j++) {
                adrs.setTreeHeight(j + 1);
                if (((indices[i] >>> j) & 1) == 0) {
                    index /= 2;
                    adrs.setTreeIndex(index);
                    node = params.thash(adrs, pkSeed, Objects2.concat(new byte[][]{node, path[j]}));
                } else {
                    index = (index - 1) / 2;
                    adrs.setTreeIndex(index);
                    node = params.thash(adrs, pkSeed, Objects2.concat(new byte[][]{path[j], node}));
                }
            }
            roots[i] = node;
        }
        Cursor rootsAdrs = new Cursor(adrs);
        rootsAdrs.setType(4);
        rootsAdrs.setKeyPairAddress(adrs.getKeyPairAddress());
        return params.thash(rootsAdrs, pkSeed, Objects2.concat(roots));
    }
}
