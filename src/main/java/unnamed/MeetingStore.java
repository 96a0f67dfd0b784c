package unnamed;

/** Names of a meeting's stored state: the removal key of a meeting is "meeting-remove-" and its 32-hex tenant id. */
public final class MeetingStore {
    public static final RegexPattern REMOVAL_KEY = new RegexPattern("meeting-remove-[0-9a-f]{32}");

    private MeetingStore() {
    }
}
