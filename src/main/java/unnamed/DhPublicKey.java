/*
 * Holds a modulus and exponent and encodes them as a DER sequence of two integers, modulus first.
 */
package unnamed;

import java.math.BigInteger;

public final class DhPublicKey extends Asn1Object {
    public BigInteger modulus;
    public BigInteger exponent;

    @Override
    public final Asn1Object toMessage() {
        return new DerSequence(
            new Asn1Ints(this.modulus),
            new Asn1Ints(this.exponent)
        );
    }
}
