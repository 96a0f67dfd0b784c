package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Ed448 (RFC 8032) over a streamed message under a fixed context: the bytes are buffered, then
 * signed with the private key or checked against the public key.
 */
public final class NotifyState implements Signer {
    public final byte[] context;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private FlagOption key;
    private boolean forSigning;

    public NotifyState(byte[] context) {
        this.context = context;
    }

    public void init(FlagOption key, boolean forSigning) {
        setState(key, forSigning);
    }

    @Override
    public void setState(ParameterSet2 parameters, boolean forSigning) {
        this.key = forSigning ? (DerivedSecret) parameters : (PublicKeyHolder) parameters;
        this.forSigning = forSigning;
        this.buffer.reset();
    }

    @Override
    public void updateByte(byte input) {
        this.buffer.write(input);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        this.buffer.write(input, offset, length);
    }

    @Override
    public byte[] finish() {
        if (!this.forSigning || this.key == null) {
            throw new IllegalStateException("Ed448Signer not initialised for signature generation.");
        }
        byte[] message = this.buffer.toByteArray();
        this.buffer.reset();
        byte[] signature = new byte[114];
        ((DerivedSecret) this.key).deriveSecret(message.length, this.context, message, signature);
        return signature;
    }

    @Override
    public boolean verify(byte[] signature) {
        if (this.forSigning || this.key == null) {
            throw new IllegalStateException("Ed448Signer not initialised for verification");
        }
        byte[] message = this.buffer.toByteArray();
        this.buffer.reset();
        return signature.length == 114
                && CommonUtils.verifyContext(signature, ((PublicKeyHolder) this.key).publicKey, this.context, (byte) 0, message, message.length);
    }
}
