package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.io.FileNotFoundException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosixFiles.class)
public class AccountTest {
    @Before
    public void device() {
        DeviceKeyStore.install();
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
    }

    @Test
    public void newUserCreatesAnAccountAndSeesItsHome() {
        AppTestSupport.unlock();
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        AppTestSupport.idle();
        AppTestSupport.findText(home.getWindow().getDecorView(), "Prepara il tuo account").performClick();
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DraraNexAccountActivity.class.getName(), started.getComponent().getClassName());
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class, started).setup().get();
        AppTestSupport.idle();
        View root = account.getWindow().getDecorView();
        System.out.println("S1\n" + AppTestSupport.screen(account) + dialog());
        ((EditText) root.findViewWithTag("account-name")).setText("Anna");
        AppTestSupport.findText(root, "Avanti").performClick();
        AppTestSupport.idle();
        System.out.println("S2\n" + AppTestSupport.screen(account) + dialog());
        AppTestSupport.findText(root, "Le ho scritte tutte, nell\u2019ordine").performClick();
        AppTestSupport.findText(root, "Le ho scritte").performClick();
        AppTestSupport.idle();
        System.out.println("S3\n" + AppTestSupport.screen(account) + dialog());
        root.findViewWithTag("account-save-kit").performClick();
        AppTestSupport.idle();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        Uri kit = Uri.parse("content://" + Documents.AUTHORITY + "/document/kit");
        Shadows.shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(kit));
        AppTestSupport.idle();
        System.out.println("S4\n" + AppTestSupport.screen(account) + dialog() + " file " + Documents.file("kit").length());
    }

    /** The phone's documents app: files the user picks or creates through Android's document screens. */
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

    static String dialog() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : "DIALOG " + Shadows.shadowOf(dialog).getMessage();
    }
}
