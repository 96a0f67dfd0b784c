package unnamed;

/** Whether a stored inbox record is bound by the current authority; test answers a Boolean. */
public interface InboxPredicate {
    Object test(Object record);
}
