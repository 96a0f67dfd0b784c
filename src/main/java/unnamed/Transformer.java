package unnamed;

/**
 * Maps one Flags value to a new Flags value.
 */
public interface Transformer {
	public Flags transform(final Flags flags);

	/** transform under the name the precomputation callbacks reuse or copy their state by. */
	default TransformerState reuseOrCopy(TransformerState previous) {
		return (TransformerState) transform(previous);
	}
}
