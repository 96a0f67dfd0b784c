package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import unnamed.DispatchTask2;
import unnamed.Objects2;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
    /** The scanner as the meeting screen starts it (request 48), with a back camera and its permission. */
    private static DraraNexQrActivity openScanner() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        Shadows.shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        Shadows.shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        DraraNexQrActivity scanner = Robolectric.buildActivity(DraraNexQrActivity.class,
                new Intent(app, DraraNexQrActivity.class)).setup().get();
        // The preview surface comes up as the window shows it.
        scanner.preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        AppTestSupport.idle();
        assertNotNull(scanner.cameraSession);
        return scanner;
    }

    /** The camera sees [text] shown as a QR on the other phone: ZXing draws it, the scanner's decoder reads it. */
    private static void show(DraraNexQrActivity scanner, String text) {
        Bitmap qr = Objects2.fromText(400, text);
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] luminance = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            luminance[i] = (byte) (pixels[i] & 0xFF);
        }
        String read = Objects2.decode(luminance, w, h);
        assertEquals(text, read);
        scanner.runOnUiThread(new DispatchTask2(scanner, scanner.cameraSession, read, 6));
        AppTestSupport.idle();
    }

    @Test
    public void meetingWithoutAReadyAccountSendsTheUserToPrepareIt() {
        AppTestSupport.unlock();
        Context app = RuntimeEnvironment.getApplication();
        DraraNexMeetingActivity meeting = Robolectric.buildActivity(DraraNexMeetingActivity.class,
                new Intent(app, DraraNexMeetingActivity.class)).setup().get();
        AppTestSupport.idle();
        String screen = AppTestSupport.screen(meeting);
        assertTrue(screen, screen.contains("Il file di recupero non \u00e8 ancora verificato. Completa il salvataggio."));
        assertNull(screen, AppTestSupport.findText(meeting.getWindow().getDecorView(), "Mostra il mio QR"));
        AppTestSupport.findText(meeting.getWindow().getDecorView(), "Prepara il tuo account").performClick();
        Intent next = Shadows.shadowOf(meeting).getNextStartedActivity();
        assertEquals(DraraNexAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void scannerJoinsTheOtherPhonesQrPartsAndHandsBackTheLink() {
        DraraNexQrActivity scanner = openScanner();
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
    public void scannerRefusesAQrThatIsNoInvitation() {
        DraraNexQrActivity scanner = openScanner();
        show(scanner, "WIFI:S:casa;T:WPA;P:segreto;;");
        assertNotNull(AppTestSupport.screen(scanner), AppTestSupport.findText(scanner.getWindow().getDecorView(),
                "Questo QR non \u00e8 un invito DraraNex. Inquadra quello mostrato nell\u2019app dell\u2019altra persona."));
        assertTrue(!scanner.isFinishing());
    }
}
