/*
 * Receives camera frames and scans at most one every 250 ms while the controller is not stopped.
 * It copies the first plane into a tightly packed width×height byte array, hands it to
 * Objects2.decode, and posts any decoded text to the UI thread. The copy is zeroed afterwards, and
 * the image is closed on every path once it has been acquired.
 */
package unnamed;

import android.app.Activity;
import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.draranex.app.DraraNexQrActivity;

public final class QrFrameListener implements ImageReader.OnImageAvailableListener {
    public final CameraController scanner;
    public final DraraNexQrActivity activity;

    public QrFrameListener(CameraController cameraController, DraraNexQrActivity draraNexQrActivity) {
        this.scanner = cameraController;
        this.activity = draraNexQrActivity;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        CameraController cameraController = this.scanner;
        Activity activity = this.activity;
        Image image = null;
        try {
            // acquireLatestImage drops older queued frames. A failure to acquire, such as
            // exceeding the reader's image limit, is ignored just like having no frame.
            image = imageReader.acquireLatestImage();
        } catch (Exception e) {
        }
        if (image == null) {
            return;
        }
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The scan time is stored before decoding, so a failed decode still uses up the slot.
            // With the last scan at 1000 ms, a frame at 1200 is skipped and one at 1250 is
            // scanned.
            if (!cameraController.stopped.get() && elapsedRealtime - cameraController.lastScanTime >= 250) {
                cameraController.lastScanTime = elapsedRealtime;
                Image.Plane plane = image.getPlanes()[0];
                byte[] bArr = new byte[image.getWidth() * image.getHeight()];
                try {
                    ByteBuffer buffer = plane.getBuffer();
                    int position = buffer.position();
                    for (int i = 0; i < image.getHeight(); i++) {
                        // Strides map plane bytes to pixels. With width 640, row stride 704 and
                        // pixel stride 1, row 2 column 5 is read at position + 1413 and stored at
                        // 1285.
                        int rowStride = plane.getRowStride() * i;
                        for (int i2 = 0; i2 < image.getWidth(); i2++) {
                            bArr[(image.getWidth() * i) + i2] = buffer.get((plane.getPixelStride() * i2) + rowStride + position);
                        }
                    }
                    String decoded = Objects2.decode(bArr, image.getWidth(), image.getHeight());
                    if (decoded != null) {
                        // Only a non-null result is handed to the UI thread; decoding runs on this
                        // listener's thread.
                        activity.runOnUiThread(new DispatchTask2(activity, cameraController, decoded, 6));
                    }
                } catch (Exception e2) {
                } finally {
                    // Clears the frame copy whether decoding succeeded, returned null or threw.
                    Arrays.fill(bArr, (byte) 0);
                }
            }
        } catch (Throwable e3) {
            // Closes the image with the cause attached, then rethrows it.
            try {
                throw e3;
            } finally {
                Objects2.closeFinally(image, e3);
            }
        }
        // Normal path: closes the image once scanning is done or skipped.
        Objects2.closeFinally(image, null);
    }
}
