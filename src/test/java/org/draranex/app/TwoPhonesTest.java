package org.draranex.app;

import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import stubs.relay.RelayStandIn;

/** Anna's phone here, Bruno's phone (PhoneB) in a JVM of its own; they meet only through Anna's relay. */
@RunWith(RobolectricTestRunner.class)
public class TwoPhonesTest {
    @Test
    public void annaSendsAnInvitationLinkAndBrunosPhoneShowsWhoInvitesHim() throws Exception {
        File folder = Phones.folder();
        Process bruno = Phones.start(folder, PhoneB.class, "opensTheInvitationLink");
        try (RelayStandIn relay = MeetingTest.ownRelay()) {
            DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
            RelaysTest.await(meeting.getWindow().getDecorView(), "Relay disponibile");
            MeetingTest.tap(meeting, "Invita una persona lontana");
            Intent chooser = null;
            for (int i = 0; i < 60 && chooser == null; i++) {
                AppTestSupport.idle();
                chooser = Shadows.shadowOf(meeting).getNextStartedActivity();
            }
            org.junit.Assert.assertNotNull(AppTestSupport.screen(meeting), chooser);
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            Phones.give(folder, "link", send.getStringExtra(Intent.EXTRA_TEXT));
            Phones.finish(bruno, folder);
        }
    }
}
