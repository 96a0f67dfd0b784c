package unnamed;

/** A precomputation state that a Transformer reuses when it is recent and large enough, or copies afresh. */
public interface TransformerState extends Flags {
}
