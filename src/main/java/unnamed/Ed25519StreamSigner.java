package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Pure Ed25519 (RFC 8032) over a streamed message: the bytes are buffered, then signed with the
 * private key or checked against the public key. Each finish or verify starts a new message.
 */
public final class Ed25519StreamSigner implements Signer {
    public final int kind;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private FlagOption key;
    private boolean forSigning;

    public Ed25519StreamSigner(int kind) {
        this.kind = kind;
    }

    public final void init(FlagOption key, boolean forSigning) {
        setState((ParameterSet2) key, forSigning);
    }

    @Override
    public void setState(ParameterSet2 parameters, boolean forSigning) {
        this.key = forSigning ? (EdPrivateKeyParams) parameters : (EdPublicKeyParams) parameters;
        this.forSigning = forSigning;
        buffer.reset();
    }

    @Override
    public void updateByte(byte input) {
        buffer.write(input);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        buffer.write(input, offset, length);
    }

    @Override
    public byte[] finish() {
        if (!forSigning || key == null) {
            throw new IllegalStateException("Ed25519 signer not initialised for signature generation.");
        }
        byte[] message = buffer.toByteArray();
        buffer.reset();
        return ((EdPrivateKeyParams) key).sign(message, 0, message.length);
    }

    @Override
    public boolean verify(byte[] signature) {
        if (forSigning || key == null) {
            throw new IllegalStateException("Ed25519 signer not initialised for verification.");
        }
        byte[] message = buffer.toByteArray();
        buffer.reset();
        return ((EdPublicKeyParams) key).verify(signature, message, 0, message.length);
    }
}
