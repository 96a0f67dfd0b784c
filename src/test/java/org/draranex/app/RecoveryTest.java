package org.draranex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.relay.RelayStandIn;
import unnamed.AccountActionTask2;
import unnamed.DeniedResponse;
import unnamed.DuplicateProvisionResult;
import unnamed.InboxSession;
import unnamed.NoopSupplier;
import unnamed.OutboundMessage;
import unnamed.ProvisionCodec;
import unnamed.PutChunkRequest;
import unnamed.ReadBatch;
import unnamed.ReadRequest;
import unnamed.RecoveryCoordinator;
import unnamed.RecoveryRelayMessage;
import unnamed.RecoveryRelayTlsConfig;
import unnamed.RecoveryServiceOrigin;
import unnamed.RemoteErrorCode;
import unnamed.SecureVault;
import unnamed.ServiceSession;
import unnamed.StatusMessage;
import unnamed.TableProtocol;
import unnamed.Task;
import unnamed.Transform;

/** The recovery kit: 12 words and a file made with the account, and the account found again from them. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    static final String DOCUMENTS = AccountTest.Documents.AUTHORITY;
    static final Uri KIT = Uri.parse("content://" + DOCUMENTS + "/recupero");

    @Before
    public void device() {
        DeviceKeyStore.install();
        // The phone's documents app, as the account test has it.
        Robolectric.setupContentProvider(AccountTest.Documents.class, DOCUMENTS);
    }

    @Test
    public void kitMadeWithTheAccountRestoresItOnANewPhone() {
        List<String> words = createAccountAndSaveKit();
        newPhone();
        DraraNexAccountActivity recovery = restoreFromKit(words);
        String screen = AppTestSupport.screen(recovery);
        assertTrue(screen, screen.contains("Account recuperato.\nSalva il nuovo file."));
        // The restored account is kept on this phone with a new file of its own.
        saveNewKit(recovery, words);
        screen = AppTestSupport.screen(recovery);
        assertTrue(screen + dialog(), screen.contains("Ora ritrova\nle tue persone."));
        assertNotNull(screen, AppTestSupport.findText(recovery.getWindow().getDecorView(), "Ricollegati alle persone"));
    }

    /** On the new phone "La chiave" shows the restored account as active: words and file done, its people to reconnect. */
    @Test
    public void keyOnTheNewPhoneShowsTheRestoredAccountActive() {
        List<String> words = createAccountAndSaveKit();
        newPhone();
        DraraNexAccountActivity recovery = restoreFromKit(words);
        saveNewKit(recovery, words);
        tap(recovery.getWindow().getDecorView(), "Ricollegati alle persone");
        DraraNexRecoveryActivity key = Robolectric.buildActivity(DraraNexRecoveryActivity.class,
                Shadows.shadowOf(recovery).getNextStartedActivity()).setup().get();
        AppTestSupport.idle();
        String screen = AppTestSupport.screen(key);
        assertTrue(screen, screen.contains("Le 12 parole\n  sulla carta, non qui"));
        assertTrue(screen, screen.contains("Ultimo file verificato."));
        assertNull(screen, AppTestSupport.findText(key.getWindow().getDecorView(), "Completa il mio account"));
    }

    @Test
    public void restoredAccountGoesOnWithNewMeetings() {
        List<String> words = createAccountAndSaveKit();
        newPhone();
        DraraNexAccountActivity recovery = restoreFromKit(words);
        saveNewKit(recovery, words);
        tap(recovery.getWindow().getDecorView(), "Continua con nuovi incontri");
        settle(recovery);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continua con il tuo account", String.valueOf(Shadows.shadowOf(confirm).getTitle()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(recovery);
        String screen = AppTestSupport.screen(recovery);
        assertTrue(screen + dialog(), screen.contains("Il tuo account\n\u00e8 pronto."));
    }

    @Test
    public void keyScreenShowsTheCheckedFile() {
        createAccountAndSaveKit();
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class).setup().get();
        settle(account);
        tap(account.getWindow().getDecorView(), "La chiave: chi ti riconosce");
        Intent started = Shadows.shadowOf(account).getNextStartedActivity();
        assertEquals(DraraNexRecoveryActivity.class.getName(), started.getComponent().getClassName());
        DraraNexRecoveryActivity key = Robolectric.buildActivity(DraraNexRecoveryActivity.class, started).setup().get();
        AppTestSupport.idle();
        View root = key.getWindow().getDecorView();
        assertNotNull(AppTestSupport.screen(key), AppTestSupport.findText(root, "La chiave"));
        assertNotNull(AppTestSupport.screen(key), AppTestSupport.findText(root, "Ultimo file verificato."));
    }

    @Test
    public void aChosenFileThatIsNotTheAccountsKitIsNotOverwritten() throws Exception {
        List<String> words = createAccountAndSaveKit();
        File other = AccountTest.Documents.file("other");
        Files.write(other.toPath(), "not a recovery file".getBytes(StandardCharsets.UTF_8));
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class).setup().get();
        settle(account);
        View root = account.getWindow().getDecorView();
        tap(root, "Aggiorna il file di recupero");
        fillWords(root, "account-phrase", words);
        AppTestSupport.findText(root, "Prepara il file di recupero").performClick();
        settle(account);
        tap(root, "Usa un file che hai gi\u00e0");
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals("android.intent.action.OPEN_DOCUMENT", picker.intent.getAction());
        Shadows.shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + DOCUMENTS + "/other")));
        settle(account);
        assertTrue(dialog(), dialog().contains("Non siamo riusciti a verificare il file salvato."));
        assertEquals("not a recovery file", new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));
    }

    /** "Crea il file in un altro posto": the file is written, checked and kept where the user picks. */
    @Test
    public void theFileIsSavedAgainInANewPlace() {
        createAccountAndSaveKit();
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class).setup().get();
        settle(account);
        new AccountActionTask2(account, 9).invoke();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(account).getNextStartedActivityForResult();
        Uri elsewhere = Uri.parse("content://" + DOCUMENTS + "/altrove");
        Shadows.shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(elsewhere));
        settle(account);
        assertTrue(dialog(), AccountTest.Documents.file("altrove").length() > 0);
        assertEquals(elsewhere, ((DraraNexApplication) account.getApplication()).getStatsStore().getAccessibleUri(account.account));
    }

    @Test
    public void aFileLongerThanTheSizeItsProviderGaveIsReadWhole() throws Exception {
        File kit = AccountTest.Documents.file("longer");
        byte[] bytes = "a kit file of thirty-two bytes..".getBytes(StandardCharsets.UTF_8);
        Files.write(kit.toPath(), bytes);
        Task none = new NoopSupplier(19);
        try (FileInputStream in = new FileInputStream(kit)) {
            assertArrayEquals(bytes, TableProtocol.readFully(in, 8, none, none));
        }
    }

    @Test
    public void wordsAloneGiveTheAccountBackWithoutItsPeople() {
        List<String> words = createAccountAndSaveKit();
        newPhone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraraNexAccountActivity.class)
                .putExtra("openRecovery", true);
        DraraNexAccountActivity recovery = Robolectric.buildActivity(DraraNexAccountActivity.class, intent).setup().get();
        settle(recovery);
        View root = recovery.getWindow().getDecorView();
        AppTestSupport.findText(root, "Non ho pi\u00f9 il file: solo le 12 parole").performClick();
        fillWords(root, "words-only-phrase", words);
        ((EditText) root.findViewWithTag("words-only-name")).setText("Anna");
        AppTestSupport.findText(root, "Ritrova l\u2019account").performClick();
        settle(recovery);
        saveNewKit(recovery, words);
        String screen = AppTestSupport.screen(recovery);
        assertTrue(screen + dialog(), screen.contains("Hai ritrovato il tuo account. Ora rincontra le tue persone"));
    }

    @Test
    public void kitDoesNotOpenWithOtherWords() {
        createAccountAndSaveKit();
        newPhone();
        DraraNexAccountActivity recovery = openRecovery();
        View root = recovery.getWindow().getDecorView();
        // A word that is not in the word list is marked and nothing starts.
        List<String> words = new ArrayList<>(Collections.nCopies(11, "abandon"));
        words.add("draranex");
        fillWordsAndName(root, words, "Anna");
        AppTestSupport.findText(root, "Ritrova l\u2019account").performClick();
        EditText last = (EditText) root.findViewWithTag("recovery-phrase-word-12");
        assertEquals("Controlla la parola 12.", String.valueOf(last.getError()));
        assertTrue(!recovery.busy);
        // Twelve valid words of another account do not open the file.
        words.set(11, "about");
        fillWordsAndName(root, words, "Anna");
        AppTestSupport.findText(root, "Ritrova l\u2019account").performClick();
        settle(recovery);
        assertTrue(dialog(), dialog().contains("Non riusciamo a leggere questo file. Controlla le 12 parole e il file scelto"));
        assertNotNull(AppTestSupport.findText(root, "Ritrova l\u2019account"));
    }

    @Test
    public void unfinishedKitIsPreparedAgainOnlyWithTheAccountsWords() {
        AppTestSupport.unlock();
        DraraNexAccountActivity first = Robolectric.buildActivity(DraraNexAccountActivity.class).setup().get();
        settle(first);
        View root = first.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("account-name")).setText("Anna");
        AppTestSupport.findText(root, "Avanti").performClick();
        settle(first);
        List<String> words = new ArrayList<>();
        collectWords(root, words);
        first.finish();
        // Back later: the file was never saved, so the account asks for the words again.
        DraraNexAccountActivity again = Robolectric.buildActivity(DraraNexAccountActivity.class).setup().get();
        settle(again);
        root = again.getWindow().getDecorView();
        assertNotNull(AppTestSupport.screen(again), AppTestSupport.findText(root, "Non ho conservato le parole"));
        List<String> other = new ArrayList<>(Collections.nCopies(11, "abandon"));
        other.add("about");
        fillWords(root, "account-phrase", other);
        AppTestSupport.findText(root, "Prepara il file di recupero").performClick();
        settle(again);
        assertTrue(dialog(), dialog().contains("Non riusciamo a preparare il file."));
        fillWords(root, "account-phrase", words);
        AppTestSupport.findText(root, "Prepara il file di recupero").performClick();
        settle(again);
        assertNotNull(AppTestSupport.screen(again), AppTestSupport.findText(root, "Scegli dove tenerlo"));
    }

    /** Restores the account on the recovery screen from the file KIT and its words. */
    static DraraNexAccountActivity restoreFromKit(List<String> words) {
        DraraNexAccountActivity recovery = openRecovery();
        View root = recovery.getWindow().getDecorView();
        fillWordsAndName(root, words, "Anna");
        AppTestSupport.findText(root, "Ritrova l\u2019account").performClick();
        settle(recovery);
        // The file is checked with the words; the app tells when it was saved and asks to go on.
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog(), String.valueOf(Shadows.shadowOf(saved).getTitle()).startsWith("File salvato il "));
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(recovery);
        return recovery;
    }

    /**
     * Prepares the account's new recovery file with its words and saves it: over the file the app
     * still knows for this account (this test phone kept the old one's grant), else where the user picks.
     */
    static void saveNewKit(DraraNexAccountActivity activity, List<String> words) {
        View root = activity.getWindow().getDecorView();
        fillWords(root, "account-phrase", words);
        AppTestSupport.findText(root, "Prepara il file di recupero").performClick();
        settle(activity);
        if (AppTestSupport.findText(root, "Aggiorna il file salvato") != null) {
            tap(root, "Aggiorna il file salvato");
            settle(activity);
            return;
        }
        tap(root, "Scegli dove tenerlo");
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Uri newKit = Uri.parse("content://" + DOCUMENTS + "/recupero-nuovo");
        Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(newKit));
        settle(activity);
    }

    /** Makes an account, notes its 12 words from the screen and saves its recovery file in KIT. */
    static List<String> createAccountAndSaveKit() {
        AppTestSupport.unlock();
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class).setup().get();
        settle(account);
        View root = account.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("account-name")).setText("Anna");
        AppTestSupport.findText(root, "Avanti").performClick();
        settle(account);
        List<String> words = new ArrayList<>();
        collectWords(root, words);
        assertEquals(AppTestSupport.screen(account) + dialog(), 12, words.size());
        ((CheckBox) root.findViewWithTag("account-words-confirm")).setChecked(true);
        AppTestSupport.findText(root, "Le ho scritte").performClick();
        AppTestSupport.idle();
        tap(root, "Scegli dove tenerlo");
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals("android.intent.action.CREATE_DOCUMENT", picker.intent.getAction());
        Shadows.shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(KIT));
        settle(account);
        String screen = AppTestSupport.screen(account);
        assertTrue(screen + dialog(), screen.contains("\u00e8 pronto."));
        return words;
    }

    /** Touches the row or button that shows text (a row's title is a text inside the touched row). */
    static void tap(View root, String text) {
        View view = AppTestSupport.findText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The inbox that one's people write their confirmations to, on one's own relay, as InboxSession.grantAccess
     * makes it through the recovery service that "La chiave" opens on the account's relays: unknown to the relay at
     * first, provisioned with the proof of work the relay asks for, then found empty; what is put there with the
     * write capability is read with the read one.
     */
    @Test
    public void recoveryInboxIsProvisionedOnOnesRelayAndKeepsWhatIsPutThere() throws Exception {
        DraraNexRelaysActivity relays = RelaysTest.openRelays(RelaysTest.readyAccount());
        View root = relays.getWindow().getDecorView();
        try (RelayStandIn relay = RelaysTest.relayFor(relays)) {
            RelaysTest.importSetup(relays, relay);
            RelaysTest.tap(root, relay.address);
            RelaysTest.await(root, "Associazione verificata. Puoi creare tavoli su questo relay.");
            Robolectric.buildActivity(DraraNexRecoveryActivity.class).setup();
            AppTestSupport.idle();
            RecoveryCoordinator recovery = ((DraraNexApplication) RuntimeEnvironment.getApplication()).getSyncService();
            InboxSession service = recovery.service;
            assertNotNull("La chiave opened no recovery service on the relay", service);
            RecoveryServiceOrigin origin = (RecoveryServiceOrigin) ((List<?>) recovery.relayPlan.first).get(0);
            byte[] instance = ((RecoveryRelayTlsConfig) origin.recovery.relayEndpoint).nonce;
            // the inbox's root (its locator), then the write, read and admin capabilities
            byte[][] keys = new byte[4][32];
            for (byte[] key : keys) {
                new java.security.SecureRandom().nextBytes(key);
            }
            ServiceSession session = service.peerChecker;
            assertEquals(RemoteErrorCode.DENIED, ((DeniedResponse) session.invokeSerialized(origin.serviceId,
                    new ReadRequest(2, instance, keys[0], keys[1]), service.notifier)).code);
            assertTrue(session.invokeTyped(origin.serviceId, ProvisionCodec.createProvision(instance, keys[0], keys[1], keys[2], keys[3]),
                    service.notifier) instanceof DuplicateProvisionResult);
            assertEquals(0L, ((StatusMessage) session.invokeSerialized(origin.serviceId,
                    new ReadRequest(2, instance, keys[0], keys[1]), service.notifier)).sequence);
            assertTrue(session.invokeSerialized(origin.serviceId,
                    new OutboundMessage(1, instance, keys[0], keys[1], new byte[] {7}), service.notifier) instanceof PutChunkRequest);
            ReadBatch read = (ReadBatch) session.invokeSerialized(origin.serviceId, new ReadRequest(1, instance, keys[0], keys[2]), service.notifier);
            assertEquals(7, ((RecoveryRelayMessage) read.entries.get(0)).payload.getBytes()[0]);
        }
    }

    static void settle(DraraNexAccountActivity activity) {
        AppTestSupport.idle();
        for (int i = 0; i < 60 && activity.busy; i++) {
            AppTestSupport.idle();
        }
    }

    /** The words of the cards on the words screen, in order ("Parola 3: word"). */
    static void collectWords(View view, List<String> words) {
        CharSequence description = view.getContentDescription();
        if (description != null && description.toString().matches("Parola \\d+: .+")) {
            words.add(description.toString().replaceFirst("Parola \\d+: ", ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }

    /** The phone is replaced: the app's own files go, the recovery file stays where it was saved. */
    static void newPhone() {
        DraraNexApplication app = (DraraNexApplication) RuntimeEnvironment.getApplication();
        for (File file : app.getNoBackupFilesDir().listFiles()) {
            delete(file);
        }
        try {
            app.submitTask(new StoreRefresh()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The account screen opened on recovery, as the home page opens it, with the kit file chosen. */
    static DraraNexAccountActivity openRecovery() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraraNexAccountActivity.class)
                .putExtra("openRecovery", true);
        DraraNexAccountActivity recovery = Robolectric.buildActivity(DraraNexAccountActivity.class, intent).setup().get();
        settle(recovery);
        View root = recovery.getWindow().getDecorView();
        tap(root, "Scegli il file di recupero");
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(recovery).getNextStartedActivityForResult();
        assertEquals("android.intent.action.OPEN_DOCUMENT", picker.intent.getAction());
        Shadows.shadowOf(recovery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(KIT));
        settle(recovery);
        assertNotNull(AppTestSupport.screen(recovery) + dialog(), AppTestSupport.findText(root, "File scelto"));
        return recovery;
    }

    static void fillWordsAndName(View root, List<String> words, String name) {
        fillWords(root, "recovery-phrase", words);
        ((EditText) root.findViewWithTag("recovery-name")).setText(name);
    }

    static void fillWords(View root, String field, List<String> words) {
        for (int i = 0; i < words.size(); i++) {
            ((EditText) root.findViewWithTag(field + "-word-" + (i + 1))).setText(words.get(i));
        }
    }

    /** The message of the last dialog shown, or "". */
    static String dialog() {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == null ? "" : "\nDIALOG " + Shadows.shadowOf(shown).getMessage();
    }

    /** Reads the vault's store again from its files. */
    static final class StoreRefresh implements Transform {
        @Override
        public Object invoke(Object vault) {
            ((SecureVault) vault).store.refresh(null);
            return null;
        }
    }
}
