package unnamed;

/**
 * The clock a trust store reads, in epoch seconds; a lambda gives now, and the task names
 * (call, get, ...) hand on to it.
 */
@FunctionalInterface
public interface EpochClock extends Task {
    Object now();

    @Override
    default Object get() {
        return now();
    }
}
