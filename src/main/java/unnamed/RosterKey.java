package unnamed;

import java.math.BigInteger;

/** A DSA private key: the private value x over its domain parameters; destroy() drops x. */
public final class RosterKey extends KeyParametersBase implements ParameterSet2 {
    public BigInteger privateValue;
    public volatile boolean destroyed;

    public RosterKey(BigInteger privateValue, DsaGroupParams parameters) {
        super(true, (Object) parameters);
        this.privateValue = privateValue;
    }

    public void destroy() {
        this.destroyed = true;
        this.privateValue = null;
    }
}
