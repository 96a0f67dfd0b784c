package unnamed;

import java.io.ByteArrayOutputStream;
import org.bouncycastle.crypto.signers.Ed25519Signer;

/**
 * Ed25519 signer and verifier over a buffered message: reset, write the message, then y (sign)
 * or d0 (verify).
 */
public final class Ed25519MessageSigner {
    public final int mode;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public Ed25519MessageSigner(int mode) {
        this.mode = mode;
    }

    public void reset() {
        buffer.reset();
    }

    public void write(byte[] data, int off, int len) {
        buffer.write(data, off, len);
    }

    /** Signs the buffered message with the key, then clears the buffer. */
    public byte[] y(Ed25519PrivateKey key) {
        if (key == null) {
            throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
        }
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, key.T);
        byte[] message = buffer.toByteArray();
        signer.update(message, 0, message.length);
        reset();
        return signer.generateSignature();
    }

    /** Verifies the signature on the buffered message, then clears the buffer. */
    public boolean d0(Ed25519VerifyingKey key, byte[] signature) {
        if (key == null) {
            throw new IllegalStateException("Ed25519Signer not initialised for verification");
        }
        Ed25519Signer verifier = new Ed25519Signer();
        verifier.init(false, key.T);
        byte[] message = buffer.toByteArray();
        verifier.update(message, 0, message.length);
        reset();
        return verifier.verifySignature(signature);
    }
}
