package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.relay.RelayStandIn;
import unnamed.CodeComparisonView;
import unnamed.DispatchTask2;
import unnamed.MeetingIntroduction;
import unnamed.PeerState;
import unnamed.SyncSession2;

/** Anna's phone here, Bruno's phone (PhoneB) in a JVM of its own; they meet only through Anna's relay. */
@RunWith(RobolectricTestRunner.class)
public class TwoPhonesTest {
    /**
     * Anna and Bruno meet in person: each phone's camera reads the other's QR (Anna's phone has a
     * phone's screen, on which her QR's parts are drawn large enough to read), Anna's phone then
     * asks her to confirm that the two codes are the same, and once she does each finds the other
     * among the people it knows.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void annaAndBrunoReadEachOthersQrConfirmTheCodeAndKnowEachOther() throws Exception {
        File folder = Phones.folder();
        Process bruno = Phones.start(folder, PhoneB.class, "scansTheQr");
        try (RelayStandIn relay = MeetingTest.ownRelay()) {
            DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
            RelaysTest.await(meeting.getWindow().getDecorView(), "Relay disponibile");
            Phones.give(folder, "qr", showsQr(meeting));
            // Bruno has accepted and shows his QR; Anna's camera reads it while her meeting waits for her review.
            String[] codes = Phones.take(folder, "qr-back").split("\n");
            RelaysTest.await(meeting.getWindow().getDecorView(), "Inquadra il suo QR, poi confrontate il codice sui due telefoni.");
            MeetingTest.tap(meeting, "Inquadra il suo QR");
            scan(meeting, codes);
            // Her phone has read his return.
            confirms(meeting, folder);
            // Each phone then finds the other among the people it knows.
            knows(meeting, "Bruno");
            // Her meeting, taken again and resumed with its review, stays connected.
            SyncSession2 session = meeting.getController().currentSession;
            synchronized (session) {
                MeetingIntroduction peer = session.introductionFor(session.evidenceSource.get());
                session.apply(peer, session.certify(peer, session.evidenceSource.get()), false);
                assertEquals(PeerState.CONNECTED, session.resume(session.bootstrap.state.reviewHandle).state);
            }
            // Her tables screen offers him a table too: the table session's people are those she met.
            // She sets one for the two of them on her relay, then closes it.
            closes(proposes(meeting, relay, "Bruno"), "Famiglia");
            Phones.finish(bruno, folder);
        } finally {
            bruno.destroy();
        }
    }

    /**
     * "Apparecchia un tavolo" on "Tavoli", opened after [meeting]: the form lists the own relay and
     * [name]; with a name and [name] chosen, "Manda l'invito" stores the proposal and "I tavoli" shows
     * the table waiting for the answers.
     */
    static DraraNexTavoloActivity proposes(DraraNexMeetingActivity meeting, RelayStandIn relay, String name) {
        DraraNexTavoloActivity tavolo = Robolectric.buildActivity(DraraNexTavoloActivity.class,
                new Intent(meeting, DraraNexTavoloActivity.class)).setup().get();
        View root = tavolo.getWindow().getDecorView();
        RelaysTest.await(root, "Apparecchia un tavolo");
        RelaysTest.tap(root, "Apparecchia un tavolo");
        RelaysTest.await(root, relay.address);
        RelaysTest.await(root, name);
        ((EditText) root.findViewWithTag("table-proposal-name")).setText("Famiglia");
        AppTestSupport.findText(root, name).performClick();
        root.findViewWithTag("table-create-confirm").performClick();
        RelaysTest.await(root, "Hai detto di s\u00ec. Aspettiamo gli altri.");
        assertNotNull(AppTestSupport.screen(tavolo), AppTestSupport.findText(root, "I tavoli"));
        assertNotNull(AppTestSupport.screen(tavolo), AppTestSupport.findText(root, "Famiglia"));
        return tavolo;
    }

    /**
     * The creator's card of [table] on [tavolo] offers "Chiudi il tavolo"; its dialog asks to close
     * it for everyone, and after confirming "I tavoli" no longer lists it.
     */
    static void closes(DraraNexTavoloActivity tavolo, String table) {
        View root = tavolo.getWindow().getDecorView();
        RelaysTest.tap(root, "Chiudi il tavolo");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Chiudi \u00ab" + table + "\u00bb per tutti?", String.valueOf(Shadows.shadowOf(confirm).getTitle()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 60 && AppTestSupport.findText(root, table) != null; i++) {
            AppTestSupport.idle();
        }
        assertNull(AppTestSupport.screen(tavolo), AppTestSupport.findText(root, table));
    }

    /**
     * [meeting]'s "Mostra il mio QR": what the other phone's camera reads, one QR code after the
     * other, top to bottom, a line each.
     */
    static String showsQr(DraraNexMeetingActivity meeting) {
        MeetingTest.tap(meeting, "Mostra il mio QR");
        for (int i = 0; i < 60 && meeting.qrBitmap == null; i++) {
            AppTestSupport.idle();
        }
        assertNotNull(AppTestSupport.screen(meeting), meeting.qrBitmap);
        Bitmap qr = meeting.qrBitmap;
        int side = qr.getWidth();
        StringBuilder read = new StringBuilder();
        for (int top = 0; top < qr.getHeight(); top += side) {
            read.append(AppTestSupport.camera(qr, top, side)).append('\n');
        }
        return read.toString();
    }

    /** Anna's meeting, having read Bruno's return, shows the code his phone handed over, and she confirms it. */
    static void confirms(DraraNexMeetingActivity meeting, File folder) throws Exception {
        RelaysTest.await(meeting.getWindow().getDecorView(), "Il codice \u00e8 lo stesso");
        assertEquals(Phones.take(folder, "code"), code(meeting));
        MeetingTest.tap(meeting, "Il codice \u00e8 lo stesso");
    }

    /** The code [meeting]'s screen shows for the two people to compare. */
    static String code(DraraNexMeetingActivity meeting) {
        ArrayList<View> found = new ArrayList<>();
        meeting.getWindow().getDecorView().findViewsWithText(found, "Codice da confrontare: ", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(AppTestSupport.screen(meeting), 1, found.size());
        return ((CodeComparisonView) found.get(0)).code;
    }

    /** [meeting]'s "Le persone che conosci", once it lists [name] as met in person (at most about two minutes). */
    static void knows(DraraNexMeetingActivity meeting, String name) {
        MeetingTest.tap(meeting, "Le persone che conosci");
        View root = meeting.getWindow().getDecorView();
        for (int i = 0; i < 240 && AppTestSupport.findText(root, "conosciuto di persona") == null; i++) {
            AppTestSupport.idle();
        }
        RelaysTest.await(root, "conosciuto di persona");
        assertNotNull(AppTestSupport.texts(root), AppTestSupport.findText((View) AppTestSupport.findText(root, "conosciuto di persona").getParent(), name));
    }

    /** The meeting screen's scanner reads [codes], the QR codes of the other phone one after the other, and hands the link back. */
    static void scan(DraraNexMeetingActivity meeting, String[] codes) {
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(meeting).getNextStartedActivityForResult();
        DraraNexQrActivity scanner = RelaysTest.openScanner(scan.intent);
        for (String code : codes) {
            scanner.runOnUiThread(new DispatchTask2(scanner, scanner.cameraSession, code, 6));
            AppTestSupport.idle();
        }
        ShadowActivity scanned = Shadows.shadowOf(scanner);
        Shadows.shadowOf(meeting).receiveResult(scan.intent, scanned.getResultCode(), scanned.getResultIntent());
    }

    /**
     * Anna sends Bruno an invitation link; his phone shows who invites him, he accepts and sends
     * back his own link, which Anna pastes on her meeting screen. Both show the same code, she
     * confirms it, and each then finds the other among the people it knows.
     */
    @Test
    public void annaSendsAnInvitationLinkAndTheTwoMeetFromAfar() throws Exception {
        File folder = Phones.folder();
        Process bruno = Phones.start(folder, PhoneB.class, "opensTheInvitationLink");
        try (RelayStandIn relay = MeetingTest.ownRelay()) {
            DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
            Phones.give(folder, "link", farInvitation(meeting));
            // Bruno's link comes back in a message while her meeting waits for her review; she pastes it.
            String back = Phones.take(folder, "link-back");
            RelaysTest.await(meeting.getWindow().getDecorView(), "Inquadra il suo QR, poi confrontate il codice sui due telefoni.");
            PhoneB.pastes(meeting, back);
            confirms(meeting, folder);
            knows(meeting, "Bruno");
            Phones.finish(bruno, folder);
        } finally {
            bruno.destroy();
        }
    }

    /** Anna's relay grants invitations for seconds only; once one has expired, Bruno's phone refuses it. */
    @Test
    public void brunosPhoneRefusesAnExpiredInvitation() throws Exception {
        File folder = Phones.folder();
        Process bruno = Phones.start(folder, PhoneB.class, "refusesTheExpiredInvitation");
        try (RelayStandIn relay = MeetingTest.ownRelay()) {
            relay.membership.invitationMillis = 20_000L;
            String link = farInvitation(MeetingTest.openMeeting(null));
            Thread.sleep(20_000L);
            Phones.give(folder, "link", link);
            Phones.finish(bruno, folder);
        } finally {
            bruno.destroy();
        }
    }

    /** Anna invites from afar on her meeting screen: the link the share sheet gets, which she sends. */
    static String farInvitation(DraraNexMeetingActivity meeting) {
        RelaysTest.await(meeting.getWindow().getDecorView(), "Relay disponibile");
        return shared(meeting, "Invita una persona lontana");
    }

    /** The text [meeting] hands to the share sheet, the screen it starts once [button] is tapped. */
    static String shared(DraraNexMeetingActivity meeting, String button) {
        // Only the tap's starts: the host keeps all the app's starts in one list, where those of earlier steps read
        // as starts for a result (the relay's scanner, the recovery file) stay.
        Shadows.shadowOf(meeting).clearNextStartedActivities();
        MeetingTest.tap(meeting, button);
        Intent chooser = null;
        for (int i = 0; i < 60 && chooser == null; i++) {
            AppTestSupport.idle();
            chooser = Shadows.shadowOf(meeting).getNextStartedActivity();
        }
        assertNotNull(AppTestSupport.screen(meeting), chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
