package unnamed;

import java.security.SecureRandom;

import org.draranex.app.DraraNexApplication;

/** Opens meeting channels; each gets a fresh random session tag. */
public final class MeetingChannels {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MeetingChannels() {
    }

    public static MeetingChannel open(DraraNexApplication app, ContactStore contacts, MeetingLink link, int role,
            String endpoint, KeySource keys) {
        byte[] tag = new byte[16];
        RANDOM.nextBytes(tag);
        return new MeetingChannel(app, contacts, link, role, endpoint, keys, Utils.toHex(tag));
    }
}
