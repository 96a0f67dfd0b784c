package unnamed;

import org.draranex.app.DraraNexApplication;

/**
 * Opens the live session of the meeting the pairing side has selected, for the account in the
 * vault, as MeetingChannels opens a channel: role 0 is the side that resumes the meeting.
 */
public final class MeetingSessions {
    private MeetingSessions() {
    }

    public static MeetingSession open(DraraNexApplication app, SecureVault vault, MeetingLink link, int role,
            String endpoint, TimingRecorder events) {
        // A closed vault fails here, before any session exists.
        vault.ensureOpen();
        String meetingId = link.meetingId;
        if (meetingId == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return new MeetingSession(meetingId, role);
    }
}
