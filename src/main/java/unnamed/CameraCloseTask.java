/*
 * Drives the camera's open and close on the camera handler, using openLock's permit as a gate so a
 * new open cannot start until the previous one has been torn down. Kind 2 takes the permit and
 * runs the default branch inline. That branch either hands the permit straight back when closing
 * is set or calls openCamera with a CameraStateCallback. Kind 0 closes the session, device and
 * reader and returns the permit, and kind 3 runs kind 0 only while the permit is held.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.widget.TextView;

import org.draranex.app.DraraNexQrActivity;

/**
 * Runs on the camera handler. Kind 0 tears down the open camera; kind 2 takes openLock and then
 * opens it; kind 3 closes what is still open and releases the preview surface; kind 4 (on the main
 * handler) tells the user the camera is unavailable; any other kind starts opening it.
 */
public final class CameraCloseTask implements Runnable {
    public final int kind;
    public final CameraController owner;

    public CameraCloseTask(CameraController cameraController, int kind) {
        this.kind = kind;
        this.owner = cameraController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CameraCaptureSession cameraCaptureSession;
        ImageReader imageReader;
        CameraController cameraController = this.owner;
        switch (this.kind) {
            case 0:
                // Each close step has its own try, so a throw from one, such as stopRepeating on a
                // session that is already gone, does not skip closing the rest or releasing the
                // permit.
                try {
                    cameraCaptureSession = cameraController.captureSession;
                    if (cameraCaptureSession != null) {
                        cameraCaptureSession.stopRepeating();
                    }
                } catch (Throwable e) {
                }
                try {
                    cameraCaptureSession = cameraController.captureSession;
                    if (cameraCaptureSession != null) {
                        cameraCaptureSession.close();
                    }
                } catch (Throwable e) {
                }
                // Fields are nulled even when close threw, so a later teardown will not try to
                // close them again.
                cameraController.captureSession = null;
                try {
                    CameraDevice cameraDevice = cameraController.cameraDevice;
                    if (cameraDevice != null) {
                        cameraDevice.close();
                    }
                } catch (Throwable e) {
                }
                cameraController.cameraDevice = null;
                try {
                    imageReader = cameraController.imageReader;
                    if (imageReader != null) {
                        imageReader.close();
                    }
                } catch (Throwable e) {
                }
                cameraController.imageReader = null;
                // Returns the permit taken in kind 2; without this, the next kind 2 would block
                // forever on acquire.
                cameraController.openLock.release();
                return;
            case 2:
                try {
                    // Blocks the camera handler thread until the permit is free.
                    cameraController.openLock.acquire();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and skips the open, since no permit was taken.
                    Thread.currentThread().interrupt();
                    return;
                }
                new CameraCloseTask(cameraController, 1).run();
                return;
            case 3:
                // No available permits means an open was started and not yet torn down; only then
                // is there anything to close.
                if (cameraController.openLock.availablePermits() == 0) {
                    new CameraCloseTask(cameraController, 0).run();
                }
                cameraController.previewSurface.release();
                return;
            case 4:
                TextView message = cameraController.activity.message;
                // Nothing is shown once the controller is closed or when there is no message view.
                if (!cameraController.closed.get() && message != null) {
                    message.setText("La fotocamera non \u00e8 disponibile. Chiudi le altre app che la usano e riprova.");
                }
                return;
            default:
                // When closing is already set, the open is abandoned and the permit taken in kind
                // 2 is handed back at once.
                if (cameraController.closing.get()) {
                    cameraController.openLock.release();
                    return;
                }
                try {
                    // On success the permit stays held; a later kind 0 returns it.
                    cameraController.manager.openCamera(cameraController.cameraId, new CameraStateCallback(cameraController), DraraNexQrActivity.cameraHandler);
                    return;
                } catch (Exception e) {
                    cameraController.onOpenError();
                    return;
                }
        }
    }
}
