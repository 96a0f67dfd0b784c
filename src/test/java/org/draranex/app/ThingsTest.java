package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubs.info.InfoHostStandIn;
import unnamed.CancellableRequestHolder;
import unnamed.CapturedAction;
import unnamed.DocumentType;
import unnamed.DraraNexTask;
import unnamed.ImageSource2;
import unnamed.InfoFetcher;
import unnamed.ValuePair;
import unnamed.VaultSnapshot;

/**
 * "Le tue cose": keeping a photo, a document or a thought in the private store, opening and removing
 * it, the pile and the about pages, and the nav bar. Files come in as the system picker hands them
 * over: a content Uri served by a provider of the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceDocuments.Proxy.class, DeviceDocuments.Renderer.class, DeviceDocuments.Page.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThingsTest {
    private static ActivityController<DraraNexActivity> screen;

    @Before
    public void device() {
        DeviceKeyStore.install();
        AppTestSupport.unlock();
    }

    @Test
    public void keepsOpensAndRemovesAPickedPhoto() throws Exception {
        DraraNexActivity home = start();
        tap(home, "Una foto");
        Intent pick = answerPicker(home, photo());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        fields(home.getWindow().getDecorView(), new ArrayList<>()).get(0).setText("Il gatto");
        tap(home, "Conserva tra le tue cose");
        assertNotNull(AppTestSupport.findText(home.getWindow().getDecorView(), "Salvata tra le tue cose"));
        assertEquals(DocumentType.PHOTO, ((ImageSource2) stored(home).get(0)).kind);

        tap(home, "Il gatto");
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(), "solo tu \u00b7 una foto"));
        ImageView picture = null;
        for (ImageView v : views(home.getWindow().getDecorView(), ImageView.class, new ArrayList<>())) {
            if (picture == null && "Il gatto".contentEquals(String.valueOf(v.getContentDescription()))) picture = v;
        }
        assertNotNull("the photo is shown", picture.getDrawable());

        tap(home, "Togli dalle tue cose");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppTestSupport.findText(sheet, "Togli").performClick();
        settle(home);
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(),
                "Qui conservi foto, documenti e pensieri cifrati su questo telefono. Nessuno li vede finch\u00e9 non li metti su un tavolo."));
        assertTrue(stored(home).isEmpty());
    }

    @Test
    public void aThoughtOverFourThousandBytesIsRefused() {
        DraraNexActivity home = start();
        // 2,100 characters fit the field, but as UTF-8 they take 4,200 bytes.
        writeThought(home, "Perch\u00e9", "\u00e8".repeat(2100));
        assertEquals("Controlla il titolo e il contenuto. Il testo pu\u00f2 occupare al massimo 4.000 byte.", dialog());
        assertEquals("compose", home.page);
        assertTrue(stored(home).isEmpty());
    }

    @Test
    public void aPickedFileThatIsNoPhotoOrTooLargeIsNotKept() throws Exception {
        DraraNexActivity home = start();
        File text = File.createTempFile("nota", ".jpg");
        Files.write(text.toPath(), "non sono una foto".getBytes(StandardCharsets.UTF_8));
        assertEquals("Non riusciamo ad aprire questa foto.", pick(home, "Una foto", text));
        assertEquals("cose", home.page);
        // Over 12 MiB the file is not even read to the end.
        File large = File.createTempFile("grande", ".jpg");
        Files.write(large.toPath(), new byte[12 * 1024 * 1024 + 1]);
        assertEquals("Questa foto \u00e8 troppo grande.", pick(home, "Una foto", large));
        assertTrue(stored(home).isEmpty());
    }

    @Test
    public void thoughtsAreKeptUntilTheStoreHoldsThirtyTwoThings() throws Exception {
        DraraNexApplication app = (DraraNexApplication) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 31; i++) {
            app.submitTaskDeferred(new CapturedAction("Pensiero " + i, DocumentType.TEXT,
                    ("riga " + i).getBytes(StandardCharsets.UTF_8))).get();
        }
        DraraNexActivity home = start();
        writeThought(home, "Lista della spesa", "pane, latte");
        // The list shows a thought's first line in place of its kind.
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(), "pane, latte"));
        writeThought(home, "Uno di troppo", "non c'\u00e8 posto");
        assertTrue(dialog(), dialog().startsWith("Lo spazio tra le tue cose \u00e8 pieno (massimo 32 cose)."));
        assertEquals(32, stored(home).size());
    }

    @Test
    public void keepsAPickedDocumentAndTurnsItsPages() throws Exception {
        DraraNexActivity home = start();
        tap(home, "Un documento");
        File file = File.createTempFile("contratto", ".pdf");
        Files.write(file.toPath(), ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
                + "3 0 obj<</Type/Page/MediaBox[0 0 200 300]/Parent 2 0 R>>endobj\n4 0 obj<</Type/Page/MediaBox[0 0 200 300]/Parent 2 0 R>>endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("application/pdf", answerPicker(home, file).getType());
        assertEquals("none", dialog());
        fields(home.getWindow().getDecorView(), new ArrayList<>()).get(0).setText("Contratto");
        tap(home, "Conserva tra le tue cose");
        assertEquals(DocumentType.PAGES, ((ImageSource2) stored(home).get(0)).kind);
        tap(home, "Contratto");
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(), "Pagina 1 di 2"));
        tap(home, "Successiva");
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(), "Pagina 2 di 2"));
    }

    @Test
    public void aPickedFileThatIsNoDocumentOrTooLargeIsRefused() throws Exception {
        DraraNexActivity home = start();
        File text = File.createTempFile("nota", ".pdf");
        Files.write(text.toPath(), "non sono un documento".getBytes(StandardCharsets.UTF_8));
        assertEquals("Non riusciamo ad aprire questo documento.", pick(home, "Un documento", text));
        // A document is read up to 20,710,770 bytes.
        File large = File.createTempFile("grande", ".pdf");
        Files.write(large.toPath(), new byte[20710771]);
        assertEquals("Questo documento \u00e8 troppo grande.", pick(home, "Un documento", large));
        assertEquals("cose", home.page);
        assertTrue(stored(home).isEmpty());
    }

    @Test
    public void thePileShowsThePhotosAndLeadsBackToIt() throws Exception {
        DraraNexApplication app = (DraraNexApplication) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            app.submitTaskDeferred(new CapturedAction("Foto " + i, DocumentType.PHOTO, jpeg(i))).get();
        }
        app.submitTaskDeferred(new CapturedAction("Un appunto", DocumentType.TEXT, "solo testo".getBytes(StandardCharsets.UTF_8))).get();
        DraraNexActivity home = start();
        tap(home, "Sfoglia la pila");
        List<ImageView> photos = new ArrayList<>();
        for (ImageView v : views(home.getWindow().getDecorView(), ImageView.class, new ArrayList<>())) {
            if (v.getContentDescription() != null) photos.add(v);
        }
        assertEquals(2, photos.size());
        assertNotNull(photos.get(1).getDrawable());
        photos.get(1).performClick();
        settle(home);
        assertNotNull(AppTestSupport.findText(home.getWindow().getDecorView(), "Foto 1"));
        home.onBackPressed();
        assertEquals("pile", home.page);
    }

    @Test
    public void theNavBarAndTheAboutPagesLeadWhereTheySay() {
        DraraNexActivity home = start();
        tap(home, "Ingresso");
        assertEquals("home", home.page);
        tap(home, "Come funziona");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppTestSupport.findText(sheet, "Leggi idee, funzionamento e limiti").performClick();
        settle(home);
        tap(home, "Perch\u00e9 esiste");
        assertEquals("perche", home.page);
        // A link in a page's text leads to the page it names.
        TextView text = null;
        for (TextView v : views(home.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (text == null && v.getText() instanceof Spanned
                    && ((Spanned) v.getText()).getSpans(0, v.length(), ClickableSpan.class).length > 0) text = v;
        }
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertEquals("architettura", home.page);
        home.onBackPressed();
        home.onBackPressed();
        assertEquals("about", home.page);
        home.onBackPressed();
        tap(home, "Tavoli");
        assertEquals(DraraNexTavoloActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(home, "Persone");
        Intent people = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DraraNexMeetingActivity.class.getName(), people.getComponent().getClassName());
        assertEquals("people", people.getStringExtra("org.draranex.app.PLACE"));
    }

    @Test
    public void theAboutPagesShowTheServedPagesAndTheCachedOnesAfterARestart() throws Exception {
        DraraNexActivity home = refreshedFrom("info-v1.json");
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(), "Perch\u00e9 esistiamo"));
        // A new process of the app, with the host out of reach: the copy it fetched is shown.
        DraraNexApplication app = (DraraNexApplication) RuntimeEnvironment.getApplication();
        app.contactStore.value = new InfoFetcher(app);
        home = start();
        openAbout(home);
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(), "Perch\u00e9 esistiamo"));
    }

    @Test
    public void aServedDocumentOfAnotherTypeLeavesTheBundledPages() throws Exception {
        DraraNexActivity home = refreshedFrom("info-v1.txt");
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(home.getWindow().getDecorView(), "Perch\u00e9 esiste"));
    }

    /** Opens the about pages while the info host serves the file named name, then again once the fetch ended. */
    private DraraNexActivity refreshedFrom(String name) throws Exception {
        InfoHostStandIn host = InfoHostStandIn.start(System.getenv("DRARANEX_INFO_ADDRESS"), servedInfo(name));
        DraraNexActivity home = start();
        try {
            openAbout(home);
            fetched();
        } finally {
            host.stop();
        }
        openAbout(home);
        return home;
    }

    /** The bundled info document as a newer revision whose first page has another title, in a file named name. */
    private static Path servedInfo(String name) throws Exception {
        String bundled = new String(Files.readAllBytes(Paths.get("src/main/assets/info-v1.json")), StandardCharsets.UTF_8);
        Path file = Files.createTempDirectory("info").resolve(name);
        Files.write(file, bundled.replace("\"revision\": 1", "\"revision\": 2").replace("Perch\u00e9 esiste", "Perch\u00e9 esistiamo")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Home, its "Come funziona", then the link to the about pages. */
    private static void openAbout(DraraNexActivity home) {
        home.navigate("home");
        tap(home, "Come funziona");
        AppTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leggi idee, funzionamento e limiti").performClick();
        settle(home);
        assertEquals("about", home.page);
    }

    /** Waits until the app's fetch thread has run the fetch it was handed. */
    private static void fetched() throws Exception {
        InfoFetcher info = (InfoFetcher) ((DraraNexApplication) RuntimeEnvironment.getApplication()).contactStore.getValue();
        ((ExecutorService) info.executorHolder.getValue()).submit(new Nothing()).get(10, TimeUnit.SECONDS);
    }

    /** A task that does nothing, queued behind the fetch. */
    static final class Nothing implements Runnable {
        @Override
        public void run() {
        }
    }

    /** The private things as the app reads them back from its encrypted store. */
    private static List stored(DraraNexActivity home) {
        return ((VaultSnapshot) ((ValuePair) new DraraNexTask(home, home.navToken).call()).first).items;
    }

    /** A photo in the phone's gallery. */
    private static File photo() throws Exception {
        File file = File.createTempFile("gatto", ".jpg");
        Files.write(file.toPath(), jpeg(0));
        return file;
    }

    /** A grainy 500x500 photo: kept, it still takes more than 128 KiB. */
    private static byte[] jpeg(int seed) {
        java.util.Random random = new java.util.Random(seed);
        int[] pixels = new int[500 * 500];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        Bitmap bitmap = Bitmap.createBitmap(pixels, 500, 500, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Uri serve(File file) {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Gallery.file = file;
        return Uri.parse("content://gallery.test/picked/1");
    }

    /** The provider of the app that the picker hands over to: it opens the one file it holds. */
    public static final class Gallery extends ContentProvider {
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    /** Picks file through the button and returns the message shown. */
    private static String pick(DraraNexActivity home, String button, File file) {
        tap(home, button);
        answerPicker(home, file);
        String message = dialog();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    private static void writeThought(DraraNexActivity home, String title, String text) {
        tap(home, "Un pensiero");
        List<EditText> fields = fields(home.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText(title);
        fields.get(1).setText(text);
        tap(home, "Conserva tra le tue cose");
    }

    /** The launcher on "Le tue cose", as the nav bar's intent opens it. */
    private static DraraNexActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraraNexActivity.class)
                .putExtra("org.draranex.app.PLACE", "cose");
        screen = Robolectric.buildActivity(DraraNexActivity.class, intent).setup();
        settle(screen.get());
        return screen.get();
    }

    /** Answers the picker that home started with file, as Android does: home is paused while the picker shows. */
    private static Intent answerPicker(DraraNexActivity home, File file) {
        Intent pick = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        screen.pause();
        Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(serve(file)));
        screen.resume();
        settle(home);
        return pick;
    }

    private static void tap(DraraNexActivity activity, String text) {
        View view = AppTestSupport.findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in\n" + AppTestSupport.screen(activity), view);
        // A row's label is touched through the row that holds it.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle(activity);
    }

    /** Lets the main looper run until the screen's background work (store, photo, image, object or document read) is done. */
    private static void settle(DraraNexActivity activity) {
        CancellableRequestHolder documents = (CancellableRequestHolder) activity.documentRequests.getValue();
        for (int i = 0; i < 50 && (i == 0 || activity.busy || documents.currentRequest != null || !activity.activeLoads.isEmpty()
                || AppTestSupport.findText(activity.getWindow().getDecorView(), "Apriamo\u2026") != null); i++) {
            AppTestSupport.idle();
        }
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
