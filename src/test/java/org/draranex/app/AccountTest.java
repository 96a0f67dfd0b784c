package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A new user makes an account (name, 12 words, recovery file) and finds it on the home page, now and on the next start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private ActivityController<DraraNexAccountActivity> accountScreen;

    @Before
    public void device() {
        DeviceKeyStore.install();
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
    }

    @Test
    public void newUserCreatesAnAccountAndSeesItsHome() {
        AppTestSupport.unlock();
        ActivityController<DraraNexActivity> launcher = Robolectric.buildActivity(DraraNexActivity.class).setup();
        DraraNexActivity home = launcher.get();
        AppTestSupport.idle();
        DraraNexAccountActivity account = makeReadyAccount(launcher, "Anna");
        assertTrue(Documents.file("kit").length() > 0);

        tap(account, "Pi\u00f9 tardi");
        assertTrue(account.isFinishing());
        launcher.restart().start().resume();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.screen(home), AppTestSupport.screen(home).contains("Il tuo account\n  Anna\n"));

        // The next start: the process's open stores are gone, and a new launcher reads the account back.
        launcher.pause().stop().destroy();
        DraraNexApplication app = (DraraNexApplication) RuntimeEnvironment.getApplication();
        app.authorityHandle.close();
        app.authorityHandle = null;
        app.lockHandle.close();
        app.lockHandle.storage.close();
        app.lockHandle = null;
        app.cachedAccountFuture = null;
        AppTestSupport.unlock();
        DraraNexActivity again = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        AppTestSupport.idle();
        String reopened = AppTestSupport.screen(again);
        assertTrue(reopened + dialog(), reopened.contains("Il tuo account\n  Anna\n"));
        assertTrue(reopened, reopened.contains("Ultimo file verificato."));
    }

    @Test
    public void aBlankNameAndUnconfirmedWordsAreRefused() {
        AppTestSupport.unlock();
        ActivityController<DraraNexActivity> launcher = Robolectric.buildActivity(DraraNexActivity.class).setup();
        AppTestSupport.idle();
        DraraNexAccountActivity account = openAccount(launcher, "Prepara il tuo account");
        ((EditText) account.getWindow().getDecorView().findViewWithTag("account-name")).setText("   ");
        tap(account, "Avanti");
        assertEquals("Scrivi il nome con cui vuoi presentarti.", dialog());
        assertTrue(AppTestSupport.screen(account).contains("1 DI 3"));

        nameAndWords(account, "Bruno");
        tap(account, "Le ho scritte");
        assertEquals("Prima custodisci le 12 parole. Non possiamo recuperarle per te.", dialog());
        assertTrue(AppTestSupport.screen(account).contains("2 DI 3"));
    }

    @Test
    public void anUnfinishedSetupCanStartOverWithOtherWords() {
        AppTestSupport.unlock();
        ActivityController<DraraNexActivity> launcher = Robolectric.buildActivity(DraraNexActivity.class).setup();
        AppTestSupport.idle();
        List<String> words = leaveAfterTheWords(launcher, "Dario");
        DraraNexAccountActivity account = openAccount(launcher, "Completa il tuo account");
        tap(account, "Non ho conservato le parole");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.screen(account), AppTestSupport.screen(account).contains("1 DI 3"));
        List<String> fresh = nameAndWords(account, "Dario");
        assertEquals(12, fresh.size());
        assertTrue(!fresh.equals(words));
    }

    @Test
    public void theWordsLeaveTheScreenOnlyOnceTheRiskIsAccepted() {
        AppTestSupport.unlock();
        ActivityController<DraraNexActivity> launcher = Robolectric.buildActivity(DraraNexActivity.class).setup();
        AppTestSupport.idle();
        DraraNexAccountActivity account = openAccount(launcher, "Prepara il tuo account");
        List<String> words = nameAndWords(account, "Elena");
        assertTrue((account.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        tap(account, "Vuoi tenerle anche nel telefono, per stamparle?");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View share = AppTestSupport.findText(sheet, "Mandale a un\u2019app");
        assertTrue(!share.isEnabled());
        AppTestSupport.findText(sheet, "Ho capito: \u00e8 meno sicuro della carta").performClick();
        share.performClick();
        AppTestSupport.idle();
        Intent chooser = Shadows.shadowOf(account).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(String.join(" ", words), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theAppearanceChosenOnTheHomeIsKept() {
        AppTestSupport.unlock();
        ActivityController<DraraNexActivity> launcher = Robolectric.buildActivity(DraraNexActivity.class).setup();
        AppTestSupport.idle();
        tap(makeReadyAccount(launcher, "Franca"), "Pi\u00f9 tardi");
        launcher.restart().start().resume();
        AppTestSupport.idle();
        tap(launcher.get(), "Aspetto");
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        AppTestSupport.findText(sheet.getWindow().getDecorView(), "Scuro").performClick();
        AppTestSupport.idle();
        assertTrue(!sheet.isShowing());
        assertEquals("dark", launcher.get().getSharedPreferences("draranex_appearance", 0).getString("theme", null));
    }

    /** Goes through the three steps (name, words, recovery file) to the ready account screen. */
    private DraraNexAccountActivity makeReadyAccount(ActivityController<DraraNexActivity> launcher, String name) {
        DraraNexAccountActivity account = openAccount(launcher, "Prepara il tuo account");
        assertEquals(12, nameAndWords(account, name).size());
        tap(account, "Le ho scritte tutte, nell\u2019ordine");
        tap(account, "Le ho scritte");
        account.getWindow().getDecorView().findViewWithTag("account-save-kit").performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals("DraraNex-recupero.draranex", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        Shadows.shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Documents.AUTHORITY + "/document/kit")));
        RecoveryTest.settle(account);
        String ready = AppTestSupport.screen(account);
        assertTrue(ready + dialog(), ready.contains("Il tuo account\n\u00e8 pronto."));
        return account;
    }

    /** Makes an account up to its 12 words and leaves the screen there, as a user who stops halfway. */
    private List<String> leaveAfterTheWords(ActivityController<DraraNexActivity> launcher, String name) {
        List<String> words = nameAndWords(openAccount(launcher, "Prepara il tuo account"), name);
        accountScreen.pause().stop().destroy();
        launcher.restart().start().resume();
        AppTestSupport.idle();
        return words;
    }

    /** Taps the home button with label, and starts the account screen it asks for, as Android would. */
    private DraraNexAccountActivity openAccount(ActivityController<DraraNexActivity> launcher, String label) {
        tap(launcher.get(), label);
        Intent started = Shadows.shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(DraraNexAccountActivity.class.getName(), started.getComponent().getClassName());
        launcher.pause().stop();
        accountScreen = Robolectric.buildActivity(DraraNexAccountActivity.class, started).setup();
        AppTestSupport.idle();
        return accountScreen.get();
    }

    /** Gives the name on step 1 and reads the 12 words that step 2 shows, in order. */
    private static List<String> nameAndWords(DraraNexAccountActivity account, String name) {
        ((EditText) account.getWindow().getDecorView().findViewWithTag("account-name")).setText(name);
        tap(account, "Avanti");
        String[] lines = AppTestSupport.screen(account).split("\n");
        List<String> words = new ArrayList<>();
        for (int i = 0; i + 1 < lines.length && words.size() < 12; i++) {
            if (lines[i].trim().equals(String.valueOf(words.size() + 1))) {
                words.add(lines[++i].trim());
            }
        }
        return words;
    }

    private static void tap(Activity activity, String text) {
        View view = AppTestSupport.findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in\n" + AppTestSupport.screen(activity), view);
        // A row's label is tapped through the row that holds it.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.idle();
    }

    static String dialog() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    /** The phone's documents app: the files that the user creates through Android's save screen. */
    public static final class Documents extends ContentProvider {
        static final String AUTHORITY = "org.draranex.test.documents";

        static File file(String name) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "documents-" + name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"DraraNex-recupero.draranex", file(uri.getLastPathSegment()).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
