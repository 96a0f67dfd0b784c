package unnamed;

/**
 * Kotlin's Function4 as the relay lambdas implement it: handleRelayMessage joins the ring of
 * Processor, so a class that overrides it answers process and the other names as well.
 */
public interface Function4 extends Processor {
    @Override
    default Object process(Object a, Object b, Object c, Object d) {
        return handleRelayMessage(a, b, c, d);
    }

    default Object handleRelayMessage(Object a, Object b, Object c, Object d) {
        return sealEnvelope(a, b, c, d);
    }
}
