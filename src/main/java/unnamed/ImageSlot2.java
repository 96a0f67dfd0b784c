package unnamed;

import android.graphics.Bitmap;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Holder whose use is fixed by kind. Kind 2 is the slot a background image load fills with a
 * (bytes, bitmap) pair for the main thread to take; kind 4 is the plain RSA core that turns a
 * block into a number, raises it to the key's exponent and turns it back into a block.
 */
public final class ImageSlot2 {
    public final int kind;
    /** Kind 2: the loaded pair, until the main thread takes it. */
    public Object pending;
    public boolean released;
    /** Kind 4: the key and direction given to init. */
    public RsaKeyParameters key;
    public boolean forEncryption;

    public ImageSlot2(int kind) {
        this.kind = kind;
    }

    /** Stores a loaded image; once the slot is released the bytes are wiped and the bitmap dropped. */
    public final void put(byte[] bytes, Bitmap bitmap) {
        synchronized (this) {
            if (!this.released) {
                this.pending = new ValuePair(bytes, bitmap);
                return;
            }
        }
        Arrays.fill(bytes, (byte) 0);
        bitmap.recycle();
    }

    /** Ends the slot: a pair nobody took has its bytes wiped and its bitmap recycled. */
    public final void release() {
        ValuePair left;
        synchronized (this) {
            this.released = true;
            left = (ValuePair) this.pending;
            this.pending = null;
        }
        if (left != null) {
            Arrays.fill((byte[]) left.first, (byte) 0);
            ((Bitmap) left.second).recycle();
        }
    }

    public final void init(ParameterSet2 params, boolean forEncryption) {
        if (params instanceof ParametersWithRandom) {
            params = ((ParametersWithRandom) params).parameters;
        }
        this.key = (RsaKeyParameters) params;
        this.forEncryption = forEncryption;
    }

    /** An input block is at most as long as the modulus and, as a number, below it. */
    public final BigInteger convertInput(int length, byte[] input) {
        int max = (this.key.modulus.bitLength() + 7) / 8;
        if (length > max || length > input.length) {
            throw new MessageException("input too large for RSA cipher.");
        }
        BigInteger value = new BigInteger(1, Arrays.copyOf(input, length));
        if (value.compareTo(this.key.modulus) >= 0) {
            throw new MessageException("input too large for RSA cipher.");
        }
        return value;
    }

    public final BigInteger processInteger(BigInteger input) {
        if (this.key == null) {
            ThrowHelpers.throwIllegalState("RSA engine not initialised");
        }
        return input.modPow(this.key.exponent, this.key.modulus);
    }

    public final BigInteger process(BigInteger input) {
        return processInteger(input);
    }

    /** Encryption gives a full modulus-length block; decryption drops the leading zero bytes. */
    public final byte[] convertOutput(BigInteger result) {
        byte[] bytes = result.toByteArray();
        int start = 0;
        while (start < bytes.length - 1 && bytes[start] == 0) {
            start++;
        }
        byte[] unsigned = Arrays.copyOfRange(bytes, start, bytes.length);
        if (!this.forEncryption) {
            return unsigned;
        }
        int size = (this.key.modulus.bitLength() + 7) / 8;
        byte[] block = new byte[size];
        System.arraycopy(unsigned, 0, block, size - unsigned.length, unsigned.length);
        return block;
    }
}
