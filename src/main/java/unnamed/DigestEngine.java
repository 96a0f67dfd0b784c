package unnamed;

/** A message digest engine that the MAC and truncating wrappers run over. */
public interface DigestEngine extends Digest {
}
