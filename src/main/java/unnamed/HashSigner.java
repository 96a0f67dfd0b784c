package unnamed;

import java.io.IOException;
import java.security.MessageDigest;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * RSA PKCS#1 v1.5 signatures (RFC 8017, RSASSA-PKCS1-v1_5): the digest of the message in a
 * DigestInfo under the digest's OID, signed with the blinded RSA engine.
 */
public final class HashSigner implements Signer {
    public final Digest digest;
    public final AlgorithmIdentifier algorithm;
    private final EngineAdapter engine = new EngineAdapter(new BlindedRsaEngine());
    private boolean forSigning;

    /** digestOid: the DER encoding of the digest's OBJECT IDENTIFIER. */
    public HashSigner(Digest digest, byte[] digestOid) {
        this.digest = digest;
        this.algorithm = new AlgorithmIdentifier(ASN1ObjectIdentifier.getInstance(digestOid), DERNull.INSTANCE);
    }

    @Override
    public void setState(ParameterSet2 parameters, boolean forSigning) {
        this.forSigning = forSigning;
        this.engine.init(parameters, forSigning);
        this.digest.reset();
    }

    @Override
    public void updateByte(byte input) {
        this.digest.updateByte(input);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        this.digest.update(input, offset, length);
    }

    private byte[] digestInfo() {
        byte[] hash = new byte[this.digest.digestSize()];
        this.digest.doFinal(0, hash);
        try {
            return new DigestInfo(this.algorithm, hash).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException("unable to encode signature: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] finish() {
        if (!this.forSigning) {
            throw new IllegalStateException("RSADigestSigner not initialised for signature generation.");
        }
        byte[] info = digestInfo();
        return this.engine.processBlock(info.length, info);
    }

    @Override
    public boolean verify(byte[] signature) {
        if (this.forSigning) {
            throw new IllegalStateException("RSADigestSigner not initialised for verification");
        }
        byte[] expected = digestInfo();
        try {
            return MessageDigest.isEqual(this.engine.processBlock(signature.length, signature), expected);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
