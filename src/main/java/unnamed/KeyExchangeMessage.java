/*
 * Holds one key-exchange handshake message whose type code must be 13, 14, 15 or 24, and reads its
 * body in checkAccess. For code 14 the body gives signature parameters and key bytes for a
 * KeyAgreementTask. For code 24 it gives exchange parameters, and the cipher built from them gets
 * the key bytes after a header check. process and apply always throw CodedException2 with code 80.
 */
package unnamed;

import java.io.EOFException;

/**
 * Key exchange for the algorithm ids 13, 14, 15 and 24.
 */
public final class KeyExchangeMessage extends FrameCodec2 implements TerminalFrame {
    
    public final ObjectRegistry params;
    public ObjectList key;
    public ParserBudget exchange;
    public SecretStorage cipher;
    public byte[] payload2 = null;
    
    public KeyExchangeMessage(int hsType, ObjectRegistry params, ObjectList key, ParserBudget exchange) {
        super(hsType);
        // Only these four type codes are accepted, and any other value fails before a field is
        // set.
        if (!(hsType == 13 || hsType == 14 || hsType == 15 || hsType == 24)) {
            KeystoreManager.fail("unsupported key exchange algorithm");
            throw null;
        }
        this.params = params;
        this.key = key;
        this.exchange = exchange;
    }
    
    @Override
    public final void verify(AccessContext buffer) {
        ByteUtils.readVector(buffer);
        throw null;
    }

    @Override
    public final void process(HandshakeResult params) throws CodedException2 {
        if (code != 15) {
            throw new CodedException2((short)80, null, null);
        }
        throw new CodedException2((short)80, null, null);
    }
    
    @Override
    public final boolean isKx() {
        // Codes 14 and 24 are the two that checkAccess parses further, while 13 and 15 report
        // false.
        return (code == 14 || code == 24);
    }
    
    @Override
    public final void apply(HandshakeResult kx) throws CodedException2 {
        throw new CodedException2((short)80, null, null);
    }
    
    @Override
    public final void dispatch(Event encoder) throws CodedException2 {
        // Only code 15 is passed on, to channel 0 of the event, and every other code is refused
        // with code 10.
        if (this.code == 15) {
            encoder.getChannel(0).handle();
        } else {
            throw new CodedException2((short)10, null, null);
        }
    }

    @Override
    public final byte[] getBytes() {
        throw null;
    }

    @Override
    public final Result3 createResult() {
        throw null;
    }

    @Override
    public final void writeTo(SizedOutputBuffer buffer) {
        throw null;
    }
    
    @Override
    public final void checkAccess(AccessContext encoder) throws EOFException, CodedException2 {
        // The first vector is read for every code, so the cursor is already past it when the
        // code-specific fields are read.
        this.payload2 = ByteUtils.readVector(encoder);
        if (this.code == 14) {
            // Signature parameters are chosen from the handshake context held in payload and the
            // registry, and they replace the key given to the constructor.
            this.key = ProtocolUtil.selectSignatureParams((HandshakeContext)this.payload, this.params, encoder);
            byte[] bytes = ByteUtils.readLongVector(encoder);
            HandshakeContext suite = (HandshakeContext) this.payload;
            KeyAgreementTask negotiated = new KeyAgreementTask(0, new MultiModeCodec(suite.parent, this.key));
            this.cipher = negotiated;
            negotiated.setKeyBytes(bytes);
        } else if (this.code == 24) {
            this.exchange = Decoder.readExchange((HandshakeContext)this.payload, encoder);
            byte[] bytes = ByteUtils.readSizedVector(1, encoder);
            // The cipher is built from the exchange just read. The header check against its
            // highWater runs before the bytes become the key, so a failing check leaves the cipher
            // with no key bytes.
            this.cipher = ((HandshakeContext)this.payload).parent.createCipher(this.exchange).build();
            Decoder.checkHeader(this.exchange.highWater, bytes);
            this.cipher.setKeyBytes(bytes);
        }
    }
    
    @Override
    public final void close() throws CodedException2 {
        // Code 15 is refused at close, and the other codes close without error.
        if (this.code == 15) {
            throw new CodedException2((short)80, null, null);
        }
    }
}
