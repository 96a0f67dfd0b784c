package unnamed;

/** An elliptic-curve public key: a point of the curve of its domain parameters. */
public final class EcPublicPoint {
    public final CodeBlock point;
    public final DomainParameters parameters;

    public EcPublicPoint(CodeBlock point, DomainParameters parameters) {
        this.point = point;
        this.parameters = parameters;
    }
}
