package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import unnamed.PeerState;

/** Bruno's phone, run by TwoPhonesTest in a JVM of its own (Phones), never alone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneB {
    /** Bruno's camera reads Anna's QR; he accepts, shows his own QR for hers to read and the code to compare, confirms it, then knows Anna. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void scansTheQr() throws Exception {
        File folder = Phones.folder();
        AppTestSupport.unlock();
        MeetingTest.readyAccount("Bruno");
        DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
        String[] codes = Phones.take(folder, "qr").split("\n");
        MeetingTest.tap(meeting, "Inquadra il suo QR");
        TwoPhonesTest.scan(meeting, codes);
        RelaysTest.await(meeting.getWindow().getDecorView(), "Anna");
        MeetingTest.tap(meeting, "Accetta l\u2019invito");
        // The page shows the meeting he joined on Anna's relay once its session is open.
        for (int i = 0; i < 60 && meeting.meetingState.relay == null; i++) {
            AppTestSupport.idle();
        }
        RelaysTest.await(meeting.getWindow().getDecorView(), "Mostra il mio QR");
        Phones.give(folder, "qr-back", TwoPhonesTest.showsQr(meeting));
        // The code his screen shows, which Anna compares with hers; once both confirm, she is among his people.
        Phones.give(folder, "code", TwoPhonesTest.code(meeting));
        confirms(meeting);
        TwoPhonesTest.knows(meeting, "Anna");
    }

    @Test
    public void opensTheInvitationLink() throws Exception {
        File folder = Phones.folder();
        AppTestSupport.unlock();
        MeetingTest.readyAccount("Bruno");
        DraraNexMeetingActivity meeting = opens(Phones.take(folder, "link"));
        // The invitation is checked and shows who sends it and the relay it meets through.
        RelaysTest.await(meeting.getWindow().getDecorView(), "Anna");
        RelaysTest.await(meeting.getWindow().getDecorView(), "Relay dell\u2019invito");
        // He accepts and sends back his own link, for Anna to paste; once both confirm, she is among his people.
        MeetingTest.tap(meeting, "Accetta l\u2019invito");
        RelaysTest.await(meeting.getWindow().getDecorView(), "Manda il tuo invito");
        Phones.give(folder, "link-back", TwoPhonesTest.shared(meeting, "Manda il tuo invito"));
        Phones.give(folder, "code", TwoPhonesTest.code(meeting));
        confirms(meeting);
        TwoPhonesTest.knows(meeting, "Anna");
    }

    @Test
    public void acceptsTheGuestInvitation() throws Exception {
        File folder = Phones.folder();
        AppTestSupport.unlock();
        MeetingTest.readyAccount("Bruno");
        DraraNexMeetingActivity meeting = opens(Phones.take(folder, "link"));
        MeetingTest.tap(meeting, "Accetta l\u2019invito");
        // Bruno joins Anna's meeting on her relay as the one she invited; his acceptance waits for her there.
        for (int i = 0; i < 60 && meeting.getController().currentSession == null; i++) {
            AppTestSupport.idle();
        }
        assertNotNull(AppTestSupport.screen(meeting), meeting.getController().currentSession);
        assertEquals(1, meeting.getController().currentSession.mode);
        // The relation his acceptance binds, for Anna to compare with hers.
        Phones.give(folder, "relation", meeting.getController().currentSession.bootstrap.getRelation().relation.value);
        // Anna's relay is then among Bruno's relays.
        ActivityController<DraraNexRelaysActivity> relays = Robolectric.buildActivity(DraraNexRelaysActivity.class).setup();
        String address = System.getenv("DRARANEX_RELAY_ADDRESS");
        for (int i = 0; i < 30 && AppTestSupport.findText(relays.get().getWindow().getDecorView(), address) == null; i++) {
            AppTestSupport.idle();
            relays.pause().resume();
        }
        RelaysTest.await(relays.get().getWindow().getDecorView(), address);
    }

    @Test
    public void refusesTheExpiredInvitation() throws Exception {
        File folder = Phones.folder();
        AppTestSupport.unlock();
        MeetingTest.readyAccount("Bruno");
        DraraNexMeetingActivity meeting = opens(Phones.take(folder, "link"));
        // Its time has passed: the meeting screen shows the app's error and no invitation to accept.
        RelaysTest.await(meeting.getWindow().getDecorView(), "La connessione si \u00e8 interrotta. Puoi riprendere questo incontro.");
        assertNull(AppTestSupport.findText(meeting.getWindow().getDecorView(), "Accetta l\u2019invito"));
    }

    /** Once Anna has confirmed and the relation is active, Bruno's screen asks for his review: he sees the same code and confirms it. */
    static void confirms(DraraNexMeetingActivity meeting) {
        String code = TwoPhonesTest.code(meeting);
        View root = meeting.getWindow().getDecorView();
        for (int i = 0; i < 240 && AppTestSupport.findText(root, "Il codice \u00e8 lo stesso") == null; i++) {
            AppTestSupport.idle();
        }
        RelaysTest.await(root, "Il codice \u00e8 lo stesso");
        assertEquals(code, TwoPhonesTest.code(meeting));
        MeetingTest.tap(meeting, "Il codice \u00e8 lo stesso");
        // His consent goes to Anna's mailbox and his meeting is connected.
        for (int i = 0; i < 60 && meeting.getController().currentSession.phase < 3; i++) {
            AppTestSupport.idle();
        }
        assertEquals(AppTestSupport.screen(meeting), PeerState.CONNECTED, meeting.getController().currentSession.snapshot().state);
    }

    /** Bruno's meeting screen with [link], received in a message, pasted and opened. */
    static DraraNexMeetingActivity opens(String link) {
        DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
        pastes(meeting, link);
        return meeting;
    }

    /** [link], received in a message, pasted on [meeting]'s screen and opened. */
    static void pastes(DraraNexMeetingActivity meeting, String link) {
        ((EditText) meeting.getWindow().getDecorView().findViewWithTag("meeting-paste")).setText(link);
        MeetingTest.tap(meeting, "Apri l\u2019invito");
    }
}
