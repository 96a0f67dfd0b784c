/*
 * Builds and reads a Diffie-Hellman style key exchange handshake message, accepting only algorithm
 * 11. On the sending side, getBytes writes the group prime, the generator and this side's public
 * key, creating the KeyAgreementTask as it goes. On the receiving side, checkAccess selects
 * parameters from the incoming data and feeds the peer key into a fresh KeyAgreementTask. writeTo,
 * verify and createResult all use exchange, which only getBytes or checkAccess assign in this
 * class, so one of those must run first. Event and authentication calls are rejected with coded
 * exceptions.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public final class TlsKeyExchange extends FrameCodec2 implements TerminalFrame {
    public KeyAgreementTask exchange;
    public final ObjectRegistry config;
    public ObjectList keyParams;

    public TlsKeyExchange(int algorithm, ObjectRegistry packet, ObjectList handshakeData) {
        super(algorithm);
        // Any other algorithm value fails in the constructor, so a built instance starts with
        // config and keyParams taken from its arguments.
        if (algorithm == 11) {
            this.config = packet;
            this.keyParams = handshakeData;
            return;
        }
        ErrorReporter.raise("unsupported key exchange algorithm");
        throw null;
    }

    @Override
    public final void writeTo(SizedOutputBuffer buffer) throws IOException {
        ByteUtils.writeBytes(buffer, this.exchange.getKeyBytes());
    }

    @Override
    public final Result3 createResult() {
        return this.exchange.result();
    }

    @Override
    public final byte[] getBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ObjectList handshakeData = this.keyParams;
        int namedGroup = handshakeData.size;
        DhGroup group;
        // A non-negative size picks a fixed group, with 256 to 260 mapping in order to the five
        // DhGroups constants. A negative size means elements already holds an explicit DhGroup.
        if (namedGroup >= 0) {
            switch (namedGroup) {
                case 256:
                    group = DhGroups.GROUP_ALT_224;
                    break;
                case 257:
                    group = DhGroups.GROUP_ALT_256;
                    break;
                case 258:
                    group = DhGroups.GROUP_ALT_304;
                    break;
                case 259:
                    group = DhGroups.GROUP_ALT_352;
                    break;
                case 260:
                    group = DhGroups.GROUP_ALT_400;
                    break;
                default:
                    group = null;
                    break;
            }
        } else {
            group = (DhGroup) handshakeData.elements;
        }
        BigInteger modulus = group.prime;
        // The wire order is prime, then generator, then the public key, each written through
        // ByteUtils.writeBytes.
        ByteUtils.writeBytes(buffer, BigIntegerBytes.toBytes(modulus));
        BigInteger base = group.generator;
        ByteUtils.writeBytes(buffer, BigIntegerBytes.toBytes(base));
        DigestParent key = ((HandshakeContext) this.payload).keyAgreementCodec;
        KeyAgreementTask dHAgreement = new KeyAgreementTask(0, new MultiModeCodec(key, this.keyParams));
        // exchange is replaced on every call, so later key bytes and results come from the newest
        // agreement object.
        this.exchange = dHAgreement;
        ByteUtils.writeBytes(buffer, dHAgreement.getKeyBytes());
        return buffer.toByteArray();
    }

    @Override
    public final short[] getShorts() {
        return null;
    }

    @Override
    public final void onEvent(Event event) throws CodedException2 {
        throw new CodedException2((short) 10, null, null);
    }

    @Override
    public final void apply(HandshakeResult authentication) throws CodedException2 {
        throw new CodedException2((short) 80, null, null);
    }

    @Override
    public final void verify(AccessContext buffer) throws CodedException2 {
        byte[] bytes = ByteUtils.readBytes(buffer);
        // Only sets the peer key on the existing exchange, so getBytes must have created it
        // already.
        this.exchange.setKeyBytes(bytes);
    }

    @Override
    public final void close() {
    }

    @Override
    public final void dispatch(Event event) throws CodedException2 {
        throw new CodedException2((short) 10, null, null);
    }

    @Override
    public final void process(HandshakeResult handshakeResult) throws CodedException2 {
        throw new CodedException2((short) 80, null, null);
    }

    @Override
    public final void checkAccess(AccessContext accessContext) throws CodedException2 {
        // keyParams is overwritten with the parameters selected from the incoming data before the
        // new exchange is built from them.
        this.keyParams = ProtocolUtil.selectSignatureParams((HandshakeContext) this.payload, this.config, accessContext);
        byte[] bytes = ByteUtils.readBytes(accessContext);
        DigestParent key = ((HandshakeContext) this.payload).keyAgreementCodec;
        KeyAgreementTask dHAgreement = new KeyAgreementTask(0, new MultiModeCodec(key, this.keyParams));
        this.exchange = dHAgreement;
        dHAgreement.setKeyBytes(bytes);
    }

    @Override
    public final boolean isKx() {
        return true;
    }
}
