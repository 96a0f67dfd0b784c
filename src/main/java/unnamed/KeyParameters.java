package unnamed;

import java.math.BigInteger;

/**
 * Only the first constructor sets domain. The second leaves it null.
 */
public class KeyParameters extends BaseKeyParams {
    public Params domain;

    public KeyParameters(Params params, ParamSource paramSource) {
        super(paramSource);
        this.domain = params;
    }

    public KeyParameters(CurveParams curveParams, CodeBlock codeBlock, BigInteger bigInteger, BigInteger bigInteger2, byte[] bArr) {
        super(curveParams, codeBlock, bigInteger, bigInteger2, bArr);
    }
}
