/*
 * Converts 16 bytes of entropy to and from a 12-word mnemonic, and stretches a valid mnemonic into
 * a 64-byte seed. encode appends the first digest byte as a checksum and joins 12 words. decode
 * checks the text's shape, looks each word up in the word index, packs 11 bits per word and
 * verifies the checksum. toSeed runs decode only as a validity check. Intermediate buffers are
 * zeroed in finally blocks.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class MnemonicCodec {
    /**
     * Twelve lowercase words of three to eight letters separated by single spaces, so a match is
     * 47 to 107 characters long.
     */
    public static final RegexPattern mnemonicPattern = new RegexPattern("[a-z]{3,8}( [a-z]{3,8}){11}");

    /**
     * Its second element is read as a LinkedHashMap from word to its 11-bit index; decode rejects
     * any word that is absent from it.
     */
    public final DualHolder wordIndex;

    public MnemonicCodec(DualHolder wordIndex) {
        this.wordIndex = wordIndex;
    }

    public final String encode(byte[] entropy) {
        // Only 16 bytes are accepted, which with the checksum byte gives the 17 bytes the 12 words
        // draw on.
        CborCodec.require(entropy.length == 16);
        byte[] hash = CborCodec.digest(entropy);
        byte checksum = hash[0];
        int length = entropy.length;
        byte[] withChecksum = Arrays.copyOf(entropy, length + 1);
        withChecksum[length] = checksum;
        try {
            return ListUtil.join(kotlin.ranges.RangesKt.until(0, 12), " ", new MultiActionFunction(withChecksum, this, 12), 30);
        } finally {
            // Both arrays are wiped even if joining throws, since they hold entropy and its
            // digest.
            Arrays.fill(withChecksum, 0, withChecksum.length, (byte) 0);
            Arrays.fill(hash, 0, hash.length, (byte) 0);
        }
    }

    public final byte[] decode(String str) {
        int length = str.length();
        ErrorKind invalidMnemonic = ErrorKind.INVALID_MNEMONIC;
        // Example bounds: twelve 3-letter words plus 11 spaces make 47 characters and twelve
        // 8-letter words make 107, so only 47 to 107 reach the pattern check.
        if (47 > length || length >= 108 || !mnemonicPattern.matches(str)) {
            throw new RecoveryCryptoException(invalidMnemonic);
        }
        List words = TextUtil.split(str, new char[]{' '}, 0, 6);
        if (words.size() != 12) {
            throw new RecoveryCryptoException(invalidMnemonic);
        }
        // 12 words of 11 bits: 128 bits of entropy followed by a 4-bit checksum.
        byte[] bits = new byte[17];
        byte[] entropy;
        try {
            Iterator iterator = words.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                int nextIndex = i + 1;
                // Guards the counter against wrapping negative; with exactly 12 words it cannot
                // trigger.
                if (i < 0) {
                    ListFactory.throwIndexOverflow();
                    throw null;
                }
                String word = (String) next;
                DualHolder index = this.wordIndex;
                Integer num = (Integer) ((LinkedHashMap) index.second).get(word);
                if (num == null) {
                    throw new RecoveryCryptoException(invalidMnemonic);
                }
                int value = num;
                // Bits are written most significant first, with word i's bit b landing at position
                // i*11+b and ORed into the byte. Example: the second word (i=1) with value 1024
                // sets position 11, which is byte 1, mask 0x10.
                for (int bit = 0; bit < 11; bit++) {
                    int position = i * 11 + bit;
                    int byteIndex = position / 8;
                    byte current = bits[position / 8];
                    bits[byteIndex] = (byte) ((value >>> 10 - bit & 1) << 7 - position % 8 | current);
                }
                i = nextIndex;
            }
            entropy = ByteArrays.copyOfRange(bits, 0, 16);
            byte[] hash = CborCodec.digest(entropy);
            try {
                // Bits 128 to 131 sit in the high nibble of bits[16], and only those four are
                // compared with the high nibble of the digest's first byte.
                if ((bits[16] & 0xf0) != (hash[0] & 0xf0)) {
                    // The entropy is zeroed before throwing, so a mnemonic with a bad checksum
                    // leaves no decoded bytes behind.
                    Arrays.fill(entropy, 0, entropy.length, (byte) 0);
                    throw new RecoveryCryptoException(invalidMnemonic);
                }
            } finally {
                Arrays.fill(hash, 0, hash.length, (byte) 0);
            }
        } finally {
            Arrays.fill(bits, 0, 17, (byte) 0);
        }
        return entropy;
    }

    public final byte[] toSeed(String str) {
        // decode is called only to reject invalid mnemonics; its entropy is discarded and wiped
        // immediately.
        byte[] entropy = decode(str);
        Arrays.fill(entropy, 0, entropy.length, (byte) 0);
        CborCodec.require(str.length() <= 215);
        Normalizer.Form form = Normalizer.Form.NFKD;
        String normalized = Normalizer.normalize(str, form);
        Charset charset = StandardCharsets.UTF_8;
        byte[] password = normalized.getBytes(charset);
        // The salt is "mnemonic" followed by the normalized passphrase, which is always empty
        // here.
        byte[] salt = ("mnemonic" + Normalizer.normalize("", form)).getBytes(charset);
        byte[] seed;
        try {
            // PBKDF2 with HMAC-SHA512, 2048 rounds, 64 bytes (BIP-39), handed on to BouncyCastle.
            org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator generator =
                    new org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator(new org.bouncycastle.crypto.digests.SHA512Digest());
            generator.init(password, salt, 2048);
            seed = ((org.bouncycastle.crypto.params.KeyParameter) generator.generateDerivedParameters(512)).getKey();
        } finally {
            // password and salt are wiped whether or not derivation succeeds; the returned seed
            // belongs to the caller.
            Arrays.fill(password, 0, password.length, (byte) 0);
            Arrays.fill(salt, 0, salt.length, (byte) 0);
        }
        return seed;
    }
}
