package unnamed;

import java.math.BigInteger;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * Raw elliptic-curve Diffie-Hellman: the x coordinate of the peer's point times the own private
 * scalar, as an unsigned big-endian number of the curve's field size. The arithmetic is handed on
 * to BouncyCastle.
 */
public final class EcdhBasicAgreement {
    private PrivateKeyParams privateKey;

    public final void load(PrivateKeyParams privateKey) {
        this.privateKey = privateKey;
    }

    public final int size() {
        return (((DomainParameters) privateKey.parameters).curve.getFieldSize() + 7) / 8;
    }

    public final void calculate(EcPublicPoint peer, byte[] out, int offset) {
        DomainParameters domain = (DomainParameters) privateKey.parameters;
        ECDomainParameters library = new ECDomainParameters(domain.curve.libraryCurve(), domain.base.toLibrary(), domain.order, domain.cofactor != null ? domain.cofactor : BigInteger.ONE);
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(new ECPrivateKeyParameters(privateKey.getScalar(), library));
        BigInteger shared = agreement.calculateAgreement(new ECPublicKeyParameters(domain.curve.importPoint(peer.point).toLibrary(), library));
        BigIntegers.asUnsignedByteArray(shared, out, offset, size());
    }
}
