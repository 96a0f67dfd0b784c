package unnamed;

/**
 * A four-argument function over a key holder's secrets (Kotlin's Function4). Implementors name it
 * sealEnvelope, decryptEnvelope or checkDigest, callers process; each name hands on to the next in a ring, so
 * the one an implementor overrides answers all of them.
 */
public interface Processor {
    default Object process(Object a, Object b, Object c, Object d) {
        return sealEnvelope(a, b, c, d);
    }

    default Object sealEnvelope(Object a, Object b, Object c, Object d) {
        return decryptEnvelope(a, b, c, d);
    }

    default Object decryptEnvelope(Object a, Object b, Object c, Object d) {
        return checkDigest(a, b, c, d);
    }

    default Object checkDigest(Object a, Object b, Object c, Object d) {
        return process(a, b, c, d);
    }
}
