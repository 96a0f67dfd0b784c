/*
 * Copies another parameter set's curve values and tags them with the given identifier. It rejects
 * the identifier when it does not match the source's domain.
 */
package unnamed;

public final class NamedParameterKey extends KeyParameters {
    public NamedParameterKey(final KeyParameters base, ObjectIdentifier oid) {
        super(base.curve, base.base, base.order, base.cofactor, Objects2.copyOf(base.seed));
        domain = oid;
        if (!oid.matches(base.domain)) {
            ErrorReporter.illegalArgument("named parameters do not match publicKeyParamSet value");
            throw null;
        }
    }
}
