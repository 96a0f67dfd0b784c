package unnamed;

/** The event loop a socket channel is registered with, as the channel's transport schedules on it. */
public interface Fragment extends SchedulingExecutor {
}
