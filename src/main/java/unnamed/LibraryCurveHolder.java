package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.anssi.ANSSINamedCurves;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECParametersHolder;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.field.PolynomialExtensionField;

/**
 * The parameters of a named curve from the library's tables, built on first use as this tree's
 * curves: a LibraryPrimeCurve over a prime field, a BinaryFieldCurve over GF(2^m).
 */
public final class LibraryCurveHolder extends LazyPair {
    public final X9ECParametersHolder source;

    public LibraryCurveHolder(X9ECParametersHolder source) {
        this.source = source;
    }

    @Override
    public CurveBase createSecondary() {
        X9ECParameters parameters = this.source.getParameters();
        ECCurve curve = parameters.getCurve();
        if (curve.getField() instanceof PolynomialExtensionField) {
            // The exponents present are 0, k1 (, k2, k3) and m.
            int[] exponents = ((PolynomialExtensionField) curve.getField()).getMinimalPolynomial().getExponentsPresent();
            int m = exponents[exponents.length - 1];
            int k1 = exponents[1];
            int k2 = exponents.length == 5 ? exponents[2] : 0;
            int k3 = exponents.length == 5 ? exponents[3] : 0;
            return new BinaryFieldCurve(m, k1, k2, k3, curve.getA().toBigInteger(), curve.getB().toBigInteger(),
                    parameters.getN(), parameters.getH());
        }
        return new LibraryPrimeCurve(curve.getField().getCharacteristic(), curve.getA().toBigInteger(),
                curve.getB().toBigInteger(), parameters.getN(), parameters.getH());
    }

    @Override
    public PrimaryValue createPrimary() {
        X9ECParameters parameters = this.source.getParameters();
        CurveBase curve = getSecondary();
        CodeBlock generator = curve.decode(parameters.getG().getEncoded(false));
        return new PrimaryValue(curve, generator, parameters.getN(), parameters.getH(), parameters.getSeed());
    }

    /** One table of named curves, keyed by OID; family 0 is X9.62, 1 SEC, 2 TeleTrusT and 3 ANSSI. */
    static Hashtable table(int family) {
        Hashtable byOid = new Hashtable();
        Enumeration names = family == 0 ? X962NamedCurves.getNames() : family == 1 ? SECNamedCurves.getNames()
                : family == 2 ? TeleTrusTNamedCurves.getNames() : ANSSINamedCurves.getNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            ASN1ObjectIdentifier id;
            X9ECParametersHolder parameters;
            switch (family) {
                case 0:
                    id = X962NamedCurves.getOID(name);
                    parameters = X962NamedCurves.getByNameLazy(name);
                    break;
                case 1:
                    id = SECNamedCurves.getOID(name);
                    parameters = SECNamedCurves.getByNameLazy(name);
                    break;
                case 2:
                    id = TeleTrusTNamedCurves.getOID(name);
                    parameters = TeleTrusTNamedCurves.getByNameLazy(name);
                    break;
                default:
                    id = ANSSINamedCurves.getOID(name);
                    parameters = ANSSINamedCurves.getByNameLazy(name);
                    break;
            }
            if (id != null && parameters != null) {
                byOid.put(new ObjectIdentifier(id.getId()), new LibraryCurveHolder(parameters));
            }
        }
        return byOid;
    }
}
