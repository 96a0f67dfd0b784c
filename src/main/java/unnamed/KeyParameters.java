/*
 * Domain parameters tagged with an object identifier. One constructor copies curve, base, order,
 * cofactor and seed from existing parameters. The other passes them in directly and leaves domain
 * null.
 */
package unnamed;

import java.math.BigInteger;

public class KeyParameters extends DomainParameters {
    public ObjectIdentifier domain;

    public KeyParameters(ObjectIdentifier params, DomainParameters paramSource) {
        super(paramSource.curve, paramSource.base, paramSource.order, paramSource.cofactor, paramSource.seed);
        this.domain = params;
    }

    public KeyParameters(CurveBase curveParams, CodeBlock codeBlock, BigInteger bigInteger, BigInteger bigInteger2, byte[] bArr) {
        super(curveParams, codeBlock, bigInteger, bigInteger2, bArr);
    }
}
