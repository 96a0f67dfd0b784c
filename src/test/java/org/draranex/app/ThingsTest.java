package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.CapturedAction;
import unnamed.DocumentType;
import unnamed.DraraNexTask;
import unnamed.ImageSource2;
import unnamed.ValuePair;
import unnamed.VaultSnapshot;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PosixFiles.class, DevicePhotos.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThingsTest {
    @Before
    public void device() {
        DeviceKeyStore.install();
        AppTestSupport.unlock();
    }

    @Test
    public void keepsOpensAndRemovesAPickedPhoto() throws Exception {
        DraraNexActivity home = start();
        tap(home, "Una foto");
        Intent pick = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        AppTestSupport.idle();
        fields(home.getWindow().getDecorView(), new ArrayList<>()).get(0).setText("Il gatto");
        tap(home, "Conserva tra le tue cose");
        assertNotNull(AppTestSupport.findText(home.getWindow().getDecorView(), "Salvata tra le tue cose"));
        assertEquals(DocumentType.PHOTO, ((ImageSource2) stored(home).get(0)).kind);

        View row = AppTestSupport.findText(home.getWindow().getDecorView(), "Il gatto");
        while (!"cose-item".equals(row.getTag())) row = (View) row.getParent();
        row.performClick();
        AppTestSupport.idle();
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(), "solo tu \u00b7 una foto"));
        ImageView picture = (ImageView) views(home.getWindow().getDecorView(), ImageView.class, new ArrayList<>()).stream()
                .filter(v -> "Il gatto".contentEquals(String.valueOf(v.getContentDescription()))).findFirst().get();
        assertNotNull("the photo is shown", picture.getDrawable());

        tap(home, "Togli dalle tue cose");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppTestSupport.findText(sheet, "Togli").performClick();
        AppTestSupport.idle();
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(),
                "Qui conservi foto, documenti e pensieri cifrati su questo telefono. Nessuno li vede finch\u00e9 non li metti su un tavolo."));
        assertTrue(stored(home).isEmpty());
    }

    @Test
    public void aThoughtOverFourThousandBytesIsRefused() {
        DraraNexActivity home = start();
        tap(home, "Un pensiero");
        List<EditText> fields = fields(home.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("Perch\u00e9");
        // 2,100 characters fit the field, but as UTF-8 they take 4,200 bytes.
        fields.get(1).setText("\u00e8".repeat(2100));
        tap(home, "Conserva tra le tue cose");
        assertEquals("Controlla il titolo e il contenuto. Il testo pu\u00f2 occupare al massimo 4.000 byte.", dialog());
        assertEquals("compose", home.page);
        assertTrue(stored(home).isEmpty());
    }

    @Test
    public void aPickedFileThatIsNoPhotoIsNotKept() throws Exception {
        DraraNexActivity home = start();
        tap(home, "Una foto");
        Intent pick = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("nota", ".jpg");
        Files.write(file.toPath(), "non sono una foto".getBytes(StandardCharsets.UTF_8));
        Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(serve(file)));
        AppTestSupport.idle();
        assertEquals("Non riusciamo ad aprire questa foto.", dialog());
        assertEquals("cose", home.page);
        assertTrue(stored(home).isEmpty());
    }

    @Test
    public void theThirtyThirdThingIsRefused() throws Exception {
        DraraNexActivity home = start();
        DraraNexApplication app = home.getApp();
        for (int i = 0; i < 32; i++) {
            app.submitTaskDeferred(new CapturedAction("Pensiero " + i, DocumentType.TEXT,
                    ("riga " + i).getBytes(StandardCharsets.UTF_8))).get();
        }
        tap(home, "Un pensiero");
        List<EditText> fields = fields(home.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("Uno di troppo");
        fields.get(1).setText("non c'\u00e8 posto");
        tap(home, "Conserva tra le tue cose");
        assertTrue(dialog(), dialog().startsWith("Lo spazio tra le tue cose \u00e8 pieno (massimo 32 cose)."));
        assertEquals(32, stored(home).size());
    }

    /** The private things as the app reads them back from its encrypted store. */
    private static List stored(DraraNexActivity home) {
        return ((VaultSnapshot) ((ValuePair) new DraraNexTask(home, home.navToken).call()).first).items;
    }

    /** A photo the gallery serves: a small JPEG behind a content Uri. */
    private static Uri photo() throws Exception {
        File file = File.createTempFile("gatto", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return serve(file);
    }

    private static Uri serve(File file) {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Gallery.file = file;
        return Uri.parse("content://gallery.test/photo/1");
    }

    /** The gallery app's provider: it opens the one file it holds. */
    public static final class Gallery extends ContentProvider {
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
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

    /** The launcher on "Le tue cose", as the nav bar's intent opens it. */
    private static DraraNexActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraraNexActivity.class)
                .putExtra("org.draranex.app.PLACE", "cose");
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return home;
    }

    private static void tap(DraraNexActivity activity, String text) {
        View view = AppTestSupport.findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in\n" + AppTestSupport.screen(activity), view);
        view.performClick();
        AppTestSupport.idle();
    }

    private static List<EditText> fields(View view, List<EditText> out) {
        return views(view, EditText.class, out);
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "none" : String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }
}
