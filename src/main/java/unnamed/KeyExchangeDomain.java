package unnamed;

import org.bouncycastle.asn1.x9.X9ECParametersHolder;
import org.bouncycastle.tls.NamedGroup;

/**
 * The ECDH domain of a negotiated named group; build gives a fresh agreement over it: X25519 and
 * X448 through DhKeyPair, the Weierstrass curves through KeyAgreementTask.
 */
public final class KeyExchangeDomain {
    public final DigestParent crypto;
    public final ParserBudget config;

    public KeyExchangeDomain(DigestParent crypto, ParserBudget config) {
        this.crypto = crypto;
        this.config = config;
    }

    public SecretStorage build() {
        int namedGroup = this.config.highWater;
        switch (namedGroup) {
            case NamedGroup.x25519:
                return new DhKeyPair(this.crypto, 0);
            case NamedGroup.x448:
                return new DhKeyPair(this.crypto, 1);
            default:
                String name = NamedGroup.getCurveName(namedGroup);
                X9ECParametersHolder holder = name == null ? null
                        : org.bouncycastle.crypto.ec.CustomNamedCurves.getByNameLazy(name);
                if (holder == null && name != null) {
                    holder = org.bouncycastle.asn1.x9.ECNamedCurveTable.getByNameLazy(name);
                }
                if (holder == null) {
                    throw new IllegalArgumentException("unsupported named group: " + namedGroup);
                }
                PrimaryValue p = new LibraryCurveHolder(holder).get();
                DomainParameters domain = new DomainParameters(p.curve, p.generator, p.order, p.cofactor, p.seed);
                CertificateBase holderOfKey = new CertificateBase(12);
                holderOfKey.key = domain;
                holderOfKey.randomSource = this.crypto;
                return new KeyAgreementTask(1, holderOfKey);
        }
    }
}
