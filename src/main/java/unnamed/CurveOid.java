package unnamed;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;

/**
 * The lazily built parameters of a national curve: mode 10 is SM2 (sm2p256v1), mode 11 the
 * 192-bit WAPI curve. The constants come from the library's table of these curves.
 */
public final class CurveOid extends LazyPair {
    public final int mode;

    public CurveOid(int mode) {
        this.mode = mode;
    }

    private X9ECParameters library() {
        return GMNamedCurves.getByName(this.mode == 10 ? "sm2p256v1" : "wapip192v1");
    }

    @Override
    public CurveBase createSecondary() {
        X9ECParameters parameters = library();
        ECCurve curve = parameters.getCurve();
        return new LibraryPrimeCurve(curve.getField().getCharacteristic(), curve.getA().toBigInteger(),
                curve.getB().toBigInteger(), parameters.getN(), parameters.getH());
    }

    @Override
    public PrimaryValue createPrimary() {
        X9ECParameters parameters = library();
        CurveBase curve = getSecondary();
        CodeBlock generator = curve.decode(parameters.getG().getEncoded(false));
        return new PrimaryValue(curve, generator, parameters.getN(), parameters.getH(), parameters.getSeed());
    }
}
