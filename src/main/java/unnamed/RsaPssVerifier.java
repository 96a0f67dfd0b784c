package unnamed;

public final class RsaPssVerifier extends DelegatingHandler {
    public RsaPssVerifier(CryptoSource cryptoSource, RsaKeyParameters rsaKeyParameters, int scheme) {
        super(cryptoSource, rsaKeyParameters);
        // Only these scheme codes are accepted; any other code fails construction.
        switch (scheme) {
            case 2052:
            case 2053:
            case 2054:
            case 2057:
            case 2058:
            case 2059:
                this.scheme = scheme;
                return;
            default:
                t.error(Scheduler.nameOf(scheme), " is not RSA/PSS");
                throw null;
        }
    }

    @Override
    public final boolean verify(JitterSource jitterSource, byte[] data) {
        uo1 algorithm = (uo1) jitterSource.algorithm;
        // A missing or mismatched algorithm gives false instead of an exception.
        if (algorithm == null || Scheduler.schemeOf(algorithm) != this.scheme) {
            t.warn(algorithm, "Invalid algorithm: ");
            return false;
        }
        ab0 digest = CryptoSource.digestFor(Scheduler.digestName(this.scheme));
        Counter engine = new Counter(1, false);
        Grant grant = new Grant(digest);
        // The digest chosen by the scheme is passed for every digest slot of the signer.
        PssSigner pssSigner = new PssSigner(engine, grant, digest, digest, digest.f());
        pssSigner.init((KeyParams) delegate, false);
        pssSigner.update(data, 0, data.length);
        return pssSigner.verify((byte[]) jitterSource.signature);
    }

    public final int scheme;
}
