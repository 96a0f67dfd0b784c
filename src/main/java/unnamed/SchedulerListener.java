package unnamed;

/**
 * Whoever is told about the scheduler's network checks. Nothing in the app registers one yet, so
 * the scheduler's listener field stays null.
 */
public interface SchedulerListener {
}
