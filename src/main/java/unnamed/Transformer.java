package unnamed;

/**
 * Maps one Flags value to a new Flags value.
 */
public interface Transformer {
	public Flags transform(final Flags flags);
}
