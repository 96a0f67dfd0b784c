package unnamed;

/**
 * Starts an offer's local preparation: create is handed the transport-allowed check and returns
 * the preparation's future (a Kotlin Function1).
 */
public interface PrepareFactory extends Transform {
}
