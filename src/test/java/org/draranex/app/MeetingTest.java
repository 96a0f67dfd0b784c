package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemClock;
import stubs.relay.RelayStandIn;
import unnamed.DispatchTask2;
import unnamed.GateTransportConfig;
import unnamed.MeetingService;
import unnamed.Objects2;
import unnamed.SecureSession3;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
    static void tap(Activity activity, String text) {
        View view = AppTestSupport.findText(activity.getWindow().getDecorView(), text);
        // A busy machine may take longer than one idle to make the account's keys.
        for (int i = 0; view == null && i < 20; i++) {
            AppTestSupport.idle();
            view = AppTestSupport.findText(activity.getWindow().getDecorView(), text);
        }
        assertNotNull(text + " in\n" + AppTestSupport.screen(activity), view);
        view.performClick();
        AppTestSupport.idle();
    }

    /** A new user's account as the account screens make it: a name, the 12 words, the recovery file saved and checked. */
    static void readyAccount(String name) {
        DeviceKeyStore.install();
        Robolectric.setupContentProvider(AccountTest.Documents.class, AccountTest.Documents.AUTHORITY);
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class).setup().get();
        AppTestSupport.idle();
        ((EditText) account.getWindow().getDecorView().findViewWithTag("account-name")).setText(name);
        tap(account, "Avanti");
        tap(account, "Le ho scritte tutte, nell\u2019ordine");
        tap(account, "Le ho scritte");
        account.getWindow().getDecorView().findViewWithTag("account-save-kit").performClick();
        IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        Shadows.shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AccountTest.Documents.AUTHORITY + "/document/kit")));
        RecoveryTest.settle(account);
        assertTrue(AppTestSupport.screen(account), AppTestSupport.screen(account).contains("\u00e8 pronto."));
        account.finish();
    }

    /** The meeting screen as the account screen's "Conosci qualcuno" starts it, or the nav bar's "Persone" with place "people". */
    static DraraNexMeetingActivity openMeeting(String place) {
        DraraNexMeetingActivity meeting = Robolectric.buildActivity(DraraNexMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraraNexMeetingActivity.class)
                        .putExtra("org.draranex.app.PLACE", place)).setup().get();
        AppTestSupport.idle();
        return meeting;
    }

    /** The scanner as the meeting screen starts it (request 48), with a back camera and its permission. */
    static DraraNexQrActivity openScanner(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        Shadows.shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        Shadows.shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        DraraNexQrActivity scanner = Robolectric.buildActivity(DraraNexQrActivity.class, intent).setup().get();
        // The preview surface comes up as the window shows it.
        scanner.preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        AppTestSupport.idle();
        assertNotNull(scanner.cameraSession);
        return scanner;
    }

    /** The camera sees [text] shown as a QR on the other phone: ZXing draws it, the scanner's decoder reads it. */
    private static void show(DraraNexQrActivity scanner, String text) {
        String read = AppTestSupport.camera(Objects2.fromText(400, text), 0, 400);
        assertEquals(text, read);
        scanner.runOnUiThread(new DispatchTask2(scanner, scanner.cameraSession, read, 6));
        AppTestSupport.idle();
    }

    @Test
    public void readyAccountMeetsThroughTheScannerUpToTheRelay() {
        AppTestSupport.unlock();
        readyAccount("Anna");
        DraraNexMeetingActivity meeting = openMeeting("people");
        tap(meeting, "Conosci qualcuno");
        // No meeting is open on a relay yet, so there is no invitation to draw as my QR.
        tap(meeting, "Mostra il mio QR");
        assertNull(meeting.qrBitmap);
        assertTrue(AppTestSupport.screen(meeting), AppTestSupport.screen(meeting).contains("scegli un relay per mostrare il QR."));
        // No meeting is open on a relay, so the link invitation fails: its details stay with the error, not among the people.
        tap(meeting, "Invita una persona lontana");
        tap(meeting, "Le persone che conosci");
        String people = AppTestSupport.screen(meeting);
        assertTrue(people, people.contains("Non conosci ancora nessuno qui.") && !people.contains("error:"));
        tap(meeting, "Conosci qualcuno");

        tap(meeting, "Inquadra il suo QR");
        IntentForResult scan = Shadows.shadowOf(meeting).getNextStartedActivityForResult();
        assertEquals(DraraNexQrActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(DraraNexMeetingActivity.QR_REQUEST, scan.requestCode);
        DraraNexQrActivity scanner = openScanner(scan.intent);
        String invitation = "https://relay.example/i#v2.AAAA";
        show(scanner, invitation);
        ShadowActivity scanned = Shadows.shadowOf(scanner);
        Shadows.shadowOf(meeting).receiveResult(scan.intent, scanned.getResultCode(), scanned.getResultIntent());
        AppTestSupport.idle();
        // The invitation is held until the user picks the relay it goes through.
        assertTrue(AppTestSupport.screen(meeting), AppTestSupport.screen(meeting).contains("Per aprire questo invito scegli il relay con cui incontrarvi."));
        assertEquals(invitation, meeting.getController().pendingLink);
    }

    /** Anna's account with her own relay, added by its QR and claimed, as the relays screen leads; the relay runs. */
    static RelayStandIn ownRelay() throws Exception {
        DeviceKeyStore.install();
        DraraNexRelaysActivity relays = RelaysTest.openRelays(RelaysTest.readyAccount());
        View root = relays.getWindow().getDecorView();
        RelayStandIn relay = RelaysTest.relayFor(relays);
        try {
            RelaysTest.scan(relays, relay.qrLink());
            RelaysTest.await(root, "Salva la configurazione");
            RelaysTest.tap(root, "Salva la configurazione");
            RelaysTest.await(root, "Configurazione salvata. Il relay \u00e8 pronto per il tuo account.");
            RelaysTest.tap(root, relay.address);
            RelaysTest.await(root, "Associazione verificata. Puoi creare tavoli su questo relay.");
        } catch (Throwable failed) {
            relay.close();
            throw failed;
        }
        relays.finish();
        return relay;
    }

    /** A meeting Anna opened on her relay and left stays among her people as a pending attempt until she withdraws it. */
    @Test
    public void aMeetingLeftOpenIsWithdrawnFromThePeoplePage() throws Exception {
        try (RelayStandIn relay = ownRelay()) {
            ActivityController<DraraNexMeetingActivity> screen = Robolectric.buildActivity(DraraNexMeetingActivity.class).setup();
            DraraNexMeetingActivity meeting = screen.get();
            RelaysTest.await(meeting.getWindow().getDecorView(), "Relay disponibile");
            tap(meeting, "Mostra il mio QR");
            for (int i = 0; i < 60 && meeting.qrBitmap == null; i++) {
                AppTestSupport.idle();
            }
            screen.pause().stop().destroy();
            // Later she opens "Persone".
            View root = openMeeting("people").getWindow().getDecorView();
            RelaysTest.tap(root, "Tentativo in sospeso");
            RelaysTest.await(root, "Tentativi eliminati dal telefono. Gli inviti gi\u00e0 condivisi possono restare validi fino alla scadenza.");
            assertNull(AppTestSupport.texts(root), AppTestSupport.findText(root, "Tentativo in sospeso"));
        }
    }

    @Test
    public void aBrokenInvitationFromTheScannerIsShownAsIncomplete() {
        AppTestSupport.unlock();
        readyAccount("Bruno");
        DraraNexMeetingActivity meeting = openMeeting(null);
        tap(meeting, "Inquadra il suo QR");
        IntentForResult scan = Shadows.shadowOf(meeting).getNextStartedActivityForResult();
        Shadows.shadowOf(meeting).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("org.draranex.app.MEETING_LINK", "https://relay.example/i#v2.AA AA"));
        AppTestSupport.idle();
        assertTrue(AppTestSupport.screen(meeting),
                AppTestSupport.screen(meeting).contains("L\u2019invito non \u00e8 completo. Chiedi di condividerlo di nuovo."));
        assertNull(meeting.getController().pendingLink);
    }

    @Test
    public void meetingLocksAgainAfterFiveMinutesInTheBackground() {
        AppTestSupport.unlock();
        ActivityController<DraraNexMeetingActivity> screen = Robolectric.buildActivity(DraraNexMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraraNexMeetingActivity.class)).setup();
        AppTestSupport.idle();
        assertNull(Shadows.shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        screen.restart().resume();
        assertNull(Shadows.shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        screen.restart().resume();
        Intent next = Shadows.shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(DraraNexLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!screen.get().resumed);
    }

    @Test
    public void aMeetingIdleBeyondTheSyncWindowTakesTheRelaysTimeAgain() {
        MeetingService relay = new MeetingService("relay.example", "gate", "gate", 0, new byte[32],
                new GateTransportConfig("relay.example", 443, "relay.example", null, null), 443, null, null, 0x80);
        SecureSession3 mailbox = new SecureSession3(relay, null, null);
        mailbox.updateServerTime(1_000_000L, SystemClock.elapsedRealtime());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        mailbox.updateServerTime(2_860_000L, SystemClock.elapsedRealtime());
        assertEquals(2_860_000L, mailbox.currentTime());
    }

    @Test
    public void meetingWithoutAReadyAccountSendsTheUserToPrepareIt() {
        AppTestSupport.unlock();
        DraraNexMeetingActivity meeting = openMeeting(null);
        String screen = AppTestSupport.screen(meeting);
        assertTrue(screen, screen.contains("Il file di recupero non \u00e8 ancora verificato. Completa il salvataggio."));
        assertNull(screen, AppTestSupport.findText(meeting.getWindow().getDecorView(), "Mostra il mio QR"));
        AppTestSupport.findText(meeting.getWindow().getDecorView(), "Prepara il tuo account").performClick();
        Intent next = Shadows.shadowOf(meeting).getNextStartedActivity();
        assertEquals(DraraNexAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void scannerJoinsTheOtherPhonesQrPartsAndHandsBackTheLink() {
        DraraNexQrActivity scanner = openScanner(new Intent(RuntimeEnvironment.getApplication(), DraraNexQrActivity.class));
        String link = "https://relay.example/i#v2.AAAA";
        String data = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(link.getBytes());
        show(scanner, "DPQR2:2/2:" + data.substring(10));
        assertNotNull(AppTestSupport.screen(scanner), AppTestSupport.findText(scanner.getWindow().getDecorView(),
                "Continua a inquadrare il codice: 1 di 2 parti lette."));
        show(scanner, "DPQR2:1/2:" + data.substring(0, 10));
        ShadowActivity shadow = Shadows.shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(link, shadow.getResultIntent().getStringExtra("org.draranex.app.MEETING_LINK"));
    }

    @Test
    public void scannerStartsOverWhenTheOtherPhoneShowsANewInvitation() {
        DraraNexQrActivity scanner = openScanner(new Intent(RuntimeEnvironment.getApplication(), DraraNexQrActivity.class));
        java.util.Base64.Encoder base64 = java.util.Base64.getUrlEncoder().withoutPadding();
        String old = base64.encodeToString("https://relay.example/i#v2.AAAA".getBytes());
        String link = "https://relay.example/i#v2.BBBB";
        String data = base64.encodeToString(link.getBytes());
        show(scanner, "DPQR2:2/2:" + old.substring(20));
        show(scanner, "DPQR2:2/2:" + data.substring(20));
        show(scanner, "DPQR2:1/2:" + data.substring(0, 20));
        assertTrue(AppTestSupport.screen(scanner), scanner.isFinishing());
        assertEquals(link, Shadows.shadowOf(scanner).getResultIntent().getStringExtra("org.draranex.app.MEETING_LINK"));
    }

    @Test
    public void scannerAsksForTheCameraOnceWhenTheUserDeniesIt() {
        ActivityController<DraraNexQrActivity> screen = Robolectric.buildActivity(DraraNexQrActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraraNexQrActivity.class)).setup();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen.get()).getLastRequestedPermission();
        assertNotNull(asked);
        // The permission dialog covers the scanner; its answer comes back, then the scanner resumes.
        screen.pause();
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        screen.resume();
        assertTrue(asked == Shadows.shadowOf(screen.get()).getLastRequestedPermission());
        assertNotNull(AppTestSupport.screen(screen.get()), AppTestSupport.findText(screen.get().getWindow().getDecorView(),
                "Per inquadrare il QR serve il permesso della fotocamera."));
    }

    @Test
    public void scannerRefusesAQrThatIsNoInvitation() {
        DraraNexQrActivity scanner = openScanner(new Intent(RuntimeEnvironment.getApplication(), DraraNexQrActivity.class));
        show(scanner, "WIFI:S:casa;T:WPA;P:segreto;;");
        assertNotNull(AppTestSupport.screen(scanner), AppTestSupport.findText(scanner.getWindow().getDecorView(),
                "Questo QR non \u00e8 un invito DraraNex. Inquadra quello mostrato nell\u2019app dell\u2019altra persona."));
        assertTrue(!scanner.isFinishing());
    }
}
