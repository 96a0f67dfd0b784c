package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import stubs.relay.RelayStandIn;
import unnamed.AddressChecks;
import unnamed.DispatchTask2;
import unnamed.InvitationCodec;
import unnamed.Objects2;
import unnamed.PeerState;
import unnamed.RelayGuestInvitation;

@RunWith(RobolectricTestRunner.class)
public class RelaysTest {
    @Before
    public void device() {
        DeviceKeyStore.install();
    }

    /** Taps the control that shows [text]: the text itself or the row that holds it. */
    static void tap(View root, String text) {
        View view = AppTestSupport.findText(root, text);
        assertNotNull(text + " not on screen:\n" + AppTestSupport.texts(root), view);
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.idle();
    }

    /** The home screen that readyAccount leaves open, to drive its lifecycle further. */
    static org.robolectric.android.controller.ActivityController<DraraNexActivity> homeScreen;

    /**
     * A new user prepares the account as the account screen leads (name, the 12 words, the recovery
     * file saved through Android's document screen), then comes back home.
     */

    static DraraNexActivity readyAccount() {
        Robolectric.setupContentProvider(AccountTest.Documents.class, AccountTest.Documents.AUTHORITY);
        AppTestSupport.unlock();
        org.robolectric.android.controller.ActivityController<DraraNexActivity> first =
                Robolectric.buildActivity(DraraNexActivity.class).setup();
        DraraNexActivity home = first.get();
        AppTestSupport.idle();
        tap(home.getWindow().getDecorView(), "Prepara il tuo account");
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<DraraNexAccountActivity> opened =
                Robolectric.buildActivity(DraraNexAccountActivity.class, started).setup();
        DraraNexAccountActivity account = opened.get();
        // The screen left behind stops, as Android stops it.
        first.pause().stop();
        AppTestSupport.idle();
        View root = account.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("account-name")).setText("Anna");
        tap(root, "Avanti");
        await(root, "Le ho scritte tutte, nell\u2019ordine");
        tap(root, "Le ho scritte tutte, nell\u2019ordine");
        tap(root, "Le ho scritte");
        root.findViewWithTag("account-save-kit").performClick();
        AppTestSupport.idle();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        Shadows.shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AccountTest.Documents.AUTHORITY + "/kit")));
        AppTestSupport.idle();
        account.finish();
        homeScreen = Robolectric.buildActivity(DraraNexActivity.class).setup();
        DraraNexActivity back = homeScreen.get();
        opened.pause().stop();
        AppTestSupport.idle();
        return back;
    }

    /** Opens the relays screen from home's "I tuoi relay", with the intent home starts. */
    static DraraNexRelaysActivity openRelays(DraraNexActivity home) {
        // Home lists "I tuoi relay" once it has opened the account.
        await(home.getWindow().getDecorView(), "I tuoi relay");
        tap(home.getWindow().getDecorView(), "I tuoi relay");
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DraraNexRelaysActivity.class.getName(), open.getComponent().getClassName());
        DraraNexRelaysActivity relays = Robolectric.buildActivity(DraraNexRelaysActivity.class, open).setup().get();
        AppTestSupport.idle();
        return relays;
    }

    /** The scanner as the relays screen starts it, with a back camera and its permission; the preview comes up. */
    static DraraNexQrActivity openScanner(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        Shadows.shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        try {
            if (app.getSystemService(CameraManager.class).getCameraIdList().length == 0) {
                Shadows.shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
            }
        } catch (android.hardware.camera2.CameraAccessException e) {
            throw new AssertionError(e);
        }
        DraraNexQrActivity scanner = Robolectric.buildActivity(DraraNexQrActivity.class, intent).setup().get();
        scanner.preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        AppTestSupport.idle();
        assertNotNull(scanner.cameraSession);
        return scanner;
    }

    /** The camera sees [text] as a QR on the relay's page: drawn and read back by the app's QR codec. */
    static void show(DraraNexQrActivity scanner, String text) {
        String read = AppTestSupport.camera(Objects2.fromText(400, text), 0, 400);
        assertEquals(text, read);
        scanner.runOnUiThread(new DispatchTask2(scanner, scanner.cameraSession, read, 6));
        AppTestSupport.idle();
    }

    /** Idles until [text] shows under [root] (the relay calls run in the background), at most about 30 s. */
    static void await(View root, String text) {
        for (int i = 0; i < 60 && AppTestSupport.findText(root, text) == null; i++) {
            AppTestSupport.idle();
        }
        assertNotNull(text + " not on screen:\n" + AppTestSupport.texts(root), AppTestSupport.findText(root, text));
    }

    /** The relay the owner makes on the computer with the link that "Crea un relay dal computer" copies. */
    static RelayStandIn relayFor(DraraNexRelaysActivity relays) throws Exception {
        tap(relays.getWindow().getDecorView(), "Crea un relay dal computer");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle();
        String link = relays.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        File folder = java.nio.file.Files.createTempDirectory(new File("target").toPath(), "relay").toFile();
        return new RelayStandIn(System.getenv("DRARANEX_RELAY_ADDRESS"), folder, link).start();
    }

    /** The relays screen's scanner reads [qr] and hands it back to the screen. */
    static void scan(DraraNexRelaysActivity relays, String qr) {
        tap(relays.getWindow().getDecorView(), "Inquadra il QR del relay");
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(relays).getNextStartedActivityForResult();
        DraraNexQrActivity scanner = openScanner(scan.intent);
        show(scanner, qr);
        assertTrue(scanner.isFinishing());
        ShadowActivity result = Shadows.shadowOf(scanner);
        Shadows.shadowOf(relays).receiveResult(scan.intent, result.getResultCode(), result.getResultIntent());
        AppTestSupport.idle();
    }

    @Test
    public void ownerAddsTheRelayByItsQrKeptAfterARestartAndAQrWhoseHashDoesNotMatchIsRefused() throws Exception {
        DraraNexRelaysActivity relays = openRelays(readyAccount());
        View root = relays.getWindow().getDecorView();
        try (RelayStandIn relay = relayFor(relays)) {
            // A QR whose hash is not the one of the setup the relay serves.
            String link = relay.qrLink();
            scan(relays, link.substring(0, link.length() - 64) + "00".repeat(32));
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Relay non verificato", Shadows.shadowOf(refused).getTitle().toString());
            assertEquals("Non riusciamo a verificare questa configurazione. Controlla che il relay sia pronto e inquadra di nuovo il QR nella sua pagina.",
                    Shadows.shadowOf(refused).getMessage().toString());
            assertNotNull(AppTestSupport.findText(root, "Non hai ancora un relay."));

            scan(relays, link);
            await(root, "Salva la configurazione");
            tap(root, "Salva la configurazione");
            await(root, "Configurazione salvata. Il relay \u00e8 pronto per il tuo account.");
            // Choosing the relay claims it for the account on the relay.
            tap(root, relay.address);
            await(root, "Associazione verificata. Puoi creare tavoli su questo relay.");
        }
        // The app restarts: a new process has a new relay lifecycle guard and opens the account vault again.
        relays.finish();
        DraraNexApplication app = (DraraNexApplication) RuntimeEnvironment.getApplication();
        app.lifecycleGuard.close();
        java.lang.reflect.Field guard = DraraNexApplication.class.getField("lifecycleGuard");
        guard.setAccessible(true);
        guard.set(app, new unnamed.LifecycleGuard());
        app.authorityHandle.close();
        app.authorityHandle = null;
        AppTestSupport.relock();
        AppTestSupport.unlock();
        DraraNexRelaysActivity again = openRelays(Robolectric.buildActivity(DraraNexActivity.class).setup().get());
        await(again.getWindow().getDecorView(), System.getenv("DRARANEX_RELAY_ADDRESS"));
    }

    /** The owner imports [relay]'s setup file on the relays screen and saves it. */
    static void importSetup(DraraNexRelaysActivity relays, RelayStandIn relay) throws Exception {
        View root = relays.getWindow().getDecorView();
        tap(root, "Importa un file di configurazione");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(relays).getNextStartedActivityForResult();
        java.nio.file.Files.copy(relay.setupFile().toPath(), new File(relays.getCacheDir(), "documents-relay-owner.draranex").toPath());
        Shadows.shadowOf(relays).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AccountTest.Documents.AUTHORITY + "/relay-owner.draranex")));
        await(root, "Salva la configurazione");
        tap(root, "Salva la configurazione");
        await(root, "Configurazione salvata. Il relay \u00e8 pronto per il tuo account.");
    }

    @Test
    public void ownerAddsTheRelayFromItsSetupFile() throws Exception {
        DraraNexRelaysActivity relays = openRelays(readyAccount());
        try (RelayStandIn relay = relayFor(relays)) {
            importSetup(relays, relay);
            assertNotNull(AppTestSupport.findText(relays.getWindow().getDecorView(), relay.address));
        }
    }

    @Test
    public void userSeesTheRelaysAndAWrongRelayAddressIsRefused() {
        DraraNexRelaysActivity relays = openRelays(readyAccount());
        View root = relays.getWindow().getDecorView();
        assertNotNull(AppTestSupport.findText(root, "Non hai ancora un relay."));

        // Adding one: the relay's QR, read by the scanner in relay-owner mode, gives its address.
        tap(root, "Inquadra il QR del relay");
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(relays).getNextStartedActivityForResult();
        assertEquals(DraraNexQrActivity.class.getName(), scan.intent.getComponent().getClassName());
        DraraNexQrActivity scanner = openScanner(scan.intent);
        // A private network address is not a relay the app can reach: the scanner refuses it and goes on.
        String wrong = "https://192.168.1.20/relay-owner.draranex#sha256=" + "ab".repeat(32);
        show(scanner, wrong);
        assertEquals("Questo QR non \u00e8 una configurazione del relay. Inquadra quello nella pagina del tuo relay sul computer.",
                scanner.message.getText().toString());
        assertFalse(scanner.isFinishing());
        // The relays screen checks the address again before it connects.
        Shadows.shadowOf(relays).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(
                "org.draranex.app.MEETING_LINK", wrong));
        AppTestSupport.idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Non \u00e8 stato possibile completare l\u2019operazione sul relay. Controlla la connessione e riprova.",
                Shadows.shadowOf(refused).getMessage().toString());
        assertNotNull(AppTestSupport.findText(root, "Non hai ancora un relay."));
    }

    /** A relay's IPv6 address: an empty group stands only at the ends of its one "::". */
    @Test
    public void anIpv6RelayAddressWithAStrayColonIsRefused() {
        assertTrue(AddressChecks.isIpv6("2001:db8::1"));
        assertTrue(AddressChecks.isIpv6("::1"));
        assertFalse(AddressChecks.isIpv6(":2001:db8::1"));
        assertFalse(AddressChecks.isIpv6("2001:db8::1:"));
    }

    @Test
    public void aFileThatIsNotARelayConfigurationIsRefused() throws Exception {
        DraraNexRelaysActivity relays = openRelays(readyAccount());
        tap(relays.getWindow().getDecorView(), "Importa un file di configurazione");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(relays).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        java.nio.file.Files.write(new File(relays.getCacheDir(), "documents-relay.conf").toPath(), "not a relay".getBytes("UTF-8"));
        Shadows.shadowOf(relays).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AccountTest.Documents.AUTHORITY + "/relay.conf")));
        AppTestSupport.idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Operazione non completata", Shadows.shadowOf(refused).getTitle().toString());
        assertFalse(relays.busy);
        assertNotNull(AppTestSupport.findText(relays.getWindow().getDecorView(), "Non hai ancora un relay."));
    }

    @Test
    public void theComputerConfiguratorLinkIsCopiedAsSensitive() {
        DraraNexRelaysActivity relays = openRelays(readyAccount());
        tap(relays.getWindow().getDecorView(), "Crea un relay dal computer");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Crea il relay dal computer", Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle();
        ClipData clip = relays.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertTrue(clip.getItemAt(0).getText().toString(),
                clip.getItemAt(0).getText().toString().startsWith("https://www.relay.example/downloads/Prepara-il-relay.html#owner="));
        assertTrue(clip.getDescription().getExtras().getBoolean("android.content.extra.IS_SENSITIVE"));
        assertNotNull(AppTestSupport.findText(relays.getWindow().getDecorView(),
                "Collegamento copiato. Aprilo nel browser del tuo computer."));
    }

    @Test
    public void withoutAnAccountTheScreenSendsToTheAccount() {
        AppTestSupport.unlock();
        // The home row and the table screens open it with this plain intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DraraNexRelaysActivity.class);
        DraraNexRelaysActivity relays = Robolectric.buildActivity(DraraNexRelaysActivity.class, open).setup().get();
        AppTestSupport.idle();
        View root = relays.getWindow().getDecorView();
        assertNotNull(AppTestSupport.screen(relays),
                AppTestSupport.findText(root, "Prima completa il tuo account: i relay si associano al tuo account."));
        tap(root, "Vai al tuo account");
        Intent next = Shadows.shadowOf(relays).getNextStartedActivity();
        assertEquals(DraraNexAccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(relays.isFinishing());
    }

    @Test
    public void theOwnRelayLetsInAGuestThroughTheInvitationOfSomeoneFarAway() throws Exception {
        File folder = Phones.folder();
        Process bruno = Phones.start(folder, PhoneB.class, "acceptsTheGuestInvitation");
        try (RelayStandIn relay = MeetingTest.ownRelay()) {
            DraraNexMeetingActivity meeting = MeetingTest.openMeeting(null);
            MeetingTest.tap(meeting, "Accogli ospiti sul tuo relay");
            Intent open = Shadows.shadowOf(meeting).getNextStartedActivity();
            DraraNexRelaysActivity relays = Robolectric.buildActivity(DraraNexRelaysActivity.class, open).setup().get();
            View root = relays.getWindow().getDecorView();
            await(root, relay.address);
            tap(root, relay.address);
            DraraNexMeetingActivity invite = Robolectric.buildActivity(DraraNexMeetingActivity.class,
                    Shadows.shadowOf(relays).getNextStartedActivity()).setup().get();
            String link = TwoPhonesTest.shared(invite, "Invita una persona lontana");
            // The guest invitation names this relay and is signed for the account that owns it.
            RelayGuestInvitation guest = InvitationCodec.parseUrl(link);
            assertTrue(link, link.startsWith("https://" + relay.address + "/i#dpr1."));
            assertEquals(relay.serviceId(), guest.source.id);
            assertTrue(guest.expiryMillis > System.currentTimeMillis());
            Phones.give(folder, "link", link);
            Phones.finish(bruno, folder);
            // Anna's meeting reads Bruno's acceptance from its mailbox and then needs her review.
            for (int i = 0; i < 60 && invite.getController().state.relay.state != PeerState.REVIEW_REQUIRED; i++) {
                AppTestSupport.idle();
            }
            assertEquals(PeerState.REVIEW_REQUIRED, invite.getController().state.relay.state);
            // Both derive the same relation from her offer and his request.
            assertEquals(Phones.take(folder, "relation"), invite.getController().currentSession.bootstrap.getRelation().relation.value);
        }
    }
}
