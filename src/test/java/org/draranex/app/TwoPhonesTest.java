package org.draranex.app;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import stubs.relay.RelayStandIn;

/** Anna's phone here, Bruno's phone (PhoneB) in a JVM of its own; they meet only through Anna's relay. */
@RunWith(RobolectricTestRunner.class)
public class TwoPhonesTest {
    /** Anna's phone has a phone's screen, on which her QR's parts are drawn large enough to read. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void brunosCameraReadsAnnasQrAndHisPhoneShowsWhoInvitesHim() throws Exception {
        File folder = Phones.folder();
        Process bruno = Phones.start(folder, PhoneB.class, "scansTheQr");
        try (RelayStandIn relay = MeetingTest.ownRelay()) {
            DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
            RelaysTest.await(meeting.getWindow().getDecorView(), "Relay disponibile");
            MeetingTest.tap(meeting, "Mostra il mio QR");
            for (int i = 0; i < 60 && meeting.qrBitmap == null; i++) {
                AppTestSupport.idle();
            }
            assertNotNull(AppTestSupport.screen(meeting), meeting.qrBitmap);
            // What Bruno's camera reads, one QR code after the other, top to bottom.
            Bitmap qr = meeting.qrBitmap;
            int side = qr.getWidth();
            StringBuilder read = new StringBuilder();
            for (int top = 0; top < qr.getHeight(); top += side) {
                read.append(AppTestSupport.camera(qr, top, side)).append('\n');
            }
            Phones.give(folder, "qr", read.toString());
            Phones.finish(bruno, folder);
        } finally {
            bruno.destroy();
        }
    }

    @Test
    public void annaSendsAnInvitationLinkAndBrunosPhoneShowsWhoInvitesHim() throws Exception {
        File folder = Phones.folder();
        Process bruno = Phones.start(folder, PhoneB.class, "opensTheInvitationLink");
        try (RelayStandIn relay = MeetingTest.ownRelay()) {
            // Anna invites from afar: the share sheet gets the link, which she sends to Bruno.
            DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
            RelaysTest.await(meeting.getWindow().getDecorView(), "Relay disponibile");
            MeetingTest.tap(meeting, "Invita una persona lontana");
            Intent chooser = null;
            for (int i = 0; i < 60 && chooser == null; i++) {
                AppTestSupport.idle();
                chooser = Shadows.shadowOf(meeting).getNextStartedActivity();
            }
            assertNotNull(AppTestSupport.screen(meeting), chooser);
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            Phones.give(folder, "link", send.getStringExtra(Intent.EXTRA_TEXT));
            Phones.finish(bruno, folder);
        } finally {
            bruno.destroy();
        }
    }
}
