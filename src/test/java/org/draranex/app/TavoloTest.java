package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import unnamed.AppLockGate;
import unnamed.KitState;

@RunWith(RobolectricTestRunner.class)
public class TavoloTest {
    @Before
    public void device() {
        DeviceKeyStore.install();
        Robolectric.setupContentProvider(AccountTest.Documents.class, AccountTest.Documents.AUTHORITY);
    }

    /** A new user's account as the account screens make it: a name, the 12 words, the recovery file saved and checked. */
    private static void readyAccount() {
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraraNexAccountActivity.class)).setup().get();
        AppTestSupport.idle();
        View root = account.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("account-name")).setText("Anna");
        AppTestSupport.findText(root, "Avanti").performClick();
        for (int i = 0; i < 10 && AppTestSupport.findText(root, "Le ho scritte") == null; i++) {
            AppTestSupport.idle();
        }
        AppTestSupport.findText(root, "Le ho scritte tutte, nell\u2019ordine").performClick();
        AppTestSupport.findText(root, "Le ho scritte").performClick();
        AppTestSupport.idle();
        root.findViewWithTag("account-save-kit").performClick();
        AppTestSupport.idle();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        Uri kit = Uri.parse("content://" + AccountTest.Documents.AUTHORITY + "/document/kit");
        Shadows.shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(kit));
        AppTestSupport.idle();
    }

    private static DraraNexTavoloActivity open(Intent intent) {
        DraraNexTavoloActivity tavolo = Robolectric.buildActivity(DraraNexTavoloActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return tavolo;
    }

    private static String started(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tavoliShowsAReadyAccountItsTablesAndThatSettingOneNeedsAnOwnRelay() {
        AppTestSupport.unlock();
        readyAccount();
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        AppTestSupport.idle();
        AppTestSupport.findText(home.getWindow().getDecorView(), "Tavoli").performClick();
        DraraNexTavoloActivity tavolo = open(Shadows.shadowOf(home).getNextStartedActivity());
        View root = tavolo.getWindow().getDecorView();
        String screen = AppTestSupport.screen(tavolo);
        assertEquals(KitState.READY, tavolo.state.session.status);
        assertNotNull(screen, AppTestSupport.findText(root, "Non hai ancora un tavolo."));
        // The relays a table can be set on were read from the account's trust store: none of its own yet.
        assertNotNull(screen, AppTestSupport.findText(root,
                "Puoi partecipare ai tavoli ai quali sei invitato. Per crearne uno serve un tuo relay abilitato."));
        assertNull(screen, AppTestSupport.findText(root, "Apparecchia un tavolo"));
        AppTestSupport.findText(root, "I tuoi relay").performClick();
        assertEquals(DraraNexRelaysActivity.class.getName(), started(tavolo));
    }

    @Test
    public void withoutAReadyAccountTheTablesAskForTheAccountFirst() {
        AppTestSupport.unlock();
        DraraNexTavoloActivity tavolo = open(new Intent(RuntimeEnvironment.getApplication(), DraraNexTavoloActivity.class));
        View root = tavolo.getWindow().getDecorView();
        assertEquals(KitState.ABSENT, tavolo.state.session.status);
        assertNotNull(AppTestSupport.screen(tavolo), AppTestSupport.findText(root,
                "Prima prepara il tuo account: il nome, le 12 parole e il file per ritrovarlo."));
        assertNull(AppTestSupport.findText(root, "I tuoi relay"));
        AppTestSupport.findText(root, "Prepara il tuo account").performClick();
        assertEquals(DraraNexAccountActivity.class.getName(), started(tavolo));
    }

    @Test
    public void homesKeptGiftsEntryOpensOnTheGiftListAndBackLeavesIt() {
        AppTestSupport.unlock();
        readyAccount();
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        AppTestSupport.idle();
        home.getWindow().getDecorView().findViewWithTag("home-gifts").performClick();
        DraraNexTavoloActivity tavolo = open(Shadows.shadowOf(home).getNextStartedActivity());
        View root = tavolo.getWindow().getDecorView();
        assertNotNull(AppTestSupport.screen(tavolo), AppTestSupport.findText(root, "I regali"));
        assertNotNull(AppTestSupport.findText(root, "copie che hai scelto di tenere"));
        // The kept gifts are read from the account's table store, which the table session opens.
        for (int i = 0; i < 10 && AppTestSupport.findText(root, "Ancora nessun regalo.") == null; i++) {
            AppTestSupport.idle();
        }
        assertNotNull(AppTestSupport.screen(tavolo), AppTestSupport.findText(root, "Ancora nessun regalo."));
        assertNull(AppTestSupport.findText(root, "I tavoli"));
        assertNull(AppTestSupport.findText(root, "Tavoli"));
        tavolo.onBackPressed();
        assertTrue(tavolo.isFinishing());
    }

    @Test
    public void withAReadyAccountTheKeptGiftsOpenOnTheTableStoreAndTheScreenPausesAndComesBack() {
        Crashes crashes = new Crashes();
        Thread.setDefaultUncaughtExceptionHandler(crashes);
        AppTestSupport.unlock();
        readyAccount();
        org.robolectric.android.controller.ActivityController<DraraNexTavoloActivity> tavolo = Robolectric.buildActivity(
                DraraNexTavoloActivity.class, new Intent(RuntimeEnvironment.getApplication(), DraraNexTavoloActivity.class)).setup();
        AppTestSupport.idle();
        View root = tavolo.get().getWindow().getDecorView();
        AppTestSupport.findText(root, "I regali che hai tenuto").performClick();
        // The kept gifts are read from the account's table store, which the table session opens.
        for (int i = 0; i < 10 && AppTestSupport.findText(root, "Ancora nessun regalo.") == null; i++) {
            AppTestSupport.idle();
        }
        assertNotNull(AppTestSupport.screen(tavolo.get()), AppTestSupport.findText(root, "Ancora nessun regalo."));
        assertNull(AppTestSupport.findText(root, "Carichiamo i regali\u2026"));
        // Each pause closes the table session and each return opens a new one on the same account.
        for (int i = 0; i < 3; i++) {
            tavolo.pause();
            AppTestSupport.idle();
            tavolo.resume();
            AppTestSupport.idle();
        }
        assertNotNull(AppTestSupport.screen(tavolo.get()), AppTestSupport.findText(root, "Ancora nessun regalo."));
        // No background thread of the app failed (the table radio thread runs the pause's serial pass).
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void whileTheAppIsLockedTheTablesStayClosedAndTheLockOpens() {
        // The app lock as it stands after five minutes away: closed until the owner passes it again.
        synchronized (AppLockGate.lockState) {
            AppLockGate.lockState.active = false;
        }
        DraraNexTavoloActivity tavolo = open(new Intent(RuntimeEnvironment.getApplication(), DraraNexTavoloActivity.class));
        assertEquals(DraraNexLockActivity.class.getName(), started(tavolo));
        assertNull(AppTestSupport.findText(tavolo.getWindow().getDecorView(), "I tavoli"));
        assertNull(tavolo.state.session);
    }

    @Test
    public void anOwnerSetsATableOnTheOwnRelayAndAnEmptyNameOrNobodyInvitedIsRefused() throws Exception {
        DraraNexRelaysActivity relays = RelaysTest.openRelays(RelaysTest.readyAccount());
        View root = relays.getWindow().getDecorView();
        try (stubs.relay.RelayStandIn relay = RelaysTest.relayFor(relays)) {
            RelaysTest.scan(relays, relay.qrLink());
            RelaysTest.await(root, "Salva la configurazione");
            RelaysTest.tap(root, "Salva la configurazione");
            RelaysTest.await(root, "Configurazione salvata. Il relay \u00e8 pronto per il tuo account.");
            DraraNexTavoloActivity tavolo = open(new Intent(RuntimeEnvironment.getApplication(), DraraNexTavoloActivity.class));
            View screen = tavolo.getWindow().getDecorView();
            RelaysTest.await(screen, "Apparecchia un tavolo");
            RelaysTest.tap(screen, "Apparecchia un tavolo");
            RelaysTest.await(screen, "Manda l\u2019invito");
            // The form reads the relays again and offers the own one.
            RelaysTest.await(screen, System.getenv("DRARANEX_RELAY_ADDRESS"));
            assertNotNull(AppTestSupport.findText(screen, "Relay disponibile"));
            screen.findViewWithTag("table-create-confirm").performClick();
            assertNotNull(AppTestSupport.screen(tavolo), AppTestSupport.findText(screen, "Scrivi un nome per il tavolo."));
            ((EditText) screen.findViewWithTag("table-proposal-name")).setText("Famiglia");
            screen.findViewWithTag("table-create-confirm").performClick();
            assertNotNull(AppTestSupport.findText(screen, "Scegli almeno una persona da invitare."));
        }
    }

    /** The errors that end any thread. */
    static final class Crashes extends java.util.concurrent.CopyOnWriteArrayList<Throwable> implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            add(error);
        }
    }
}
