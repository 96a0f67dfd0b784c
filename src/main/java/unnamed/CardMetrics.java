package unnamed;

/**
 * The measures an item card of a gallery is drawn with. No caller sets any yet, so it carries none.
 */
public final class CardMetrics {
}
