package org.draranex.app;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Bruno's phone, run by TwoPhonesTest in a JVM of its own (Phones), never alone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneB {
    @Test
    public void opensTheInvitationLink() throws Exception {
        File folder = Phones.folder();
        AppTestSupport.unlock();
        MeetingTest.readyAccount("Bruno");
        DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
        String link = Phones.take(folder, "link");
        MeetingTest.tap(meeting, "Inquadra il suo QR");
        IntentForResult scan = Shadows.shadowOf(meeting).getNextStartedActivityForResult();
        Shadows.shadowOf(meeting).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("org.draranex.app.MEETING_LINK", link));
        RelaysTest.await(meeting.getWindow().getDecorView(), "Anna");
        assertNotNull(AppTestSupport.screen(meeting), AppTestSupport.findText(meeting.getWindow().getDecorView(), "Anna"));
    }
}
