/*
 * Finishes camera preview setup once a capture session is configured. It builds a preview request
 * that targets both the controller's preview surface and an ImageReader surface, and turns on
 * continuous-picture autofocus when the camera lists that mode. It then starts the request
 * repeating on DraraNexQrActivity.cameraHandler. A failed configuration, or an exception while
 * building or starting the request, is reported through controller.onCameraError(). A session that
 * arrives after the controller was closed is closed at once.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;

import org.draranex.app.DraraNexQrActivity;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraController controller;
    public final CameraDevice cameraDevice;
    public final ImageReader imageReader;

    public CaptureSessionCallback(CameraController cameraController, CameraDevice cameraDevice, ImageReader imageReader) {
        this.controller = cameraController;
        this.cameraDevice = cameraDevice;
        this.imageReader = imageReader;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        cameraCaptureSession.close();
        this.controller.onCameraError();
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        CameraController cameraController = this.controller;
        boolean supportsContinuousFocus = true;
        // The controller may have closed while the session was being configured; the late session
        // is closed instead of stored, so nothing starts streaming after shutdown.
        if (cameraController.closed.get()) {
            cameraCaptureSession.close();
            return;
        }
        // Stored before the request is built, so the controller holds the session even if request
        // setup then fails and onCameraError runs.
        cameraController.captureSession = cameraCaptureSession;
        try {
            // 1 is TEMPLATE_PREVIEW
            CaptureRequest.Builder builder = this.cameraDevice.createCaptureRequest(1);
            ImageReader imageReader = this.imageReader;
            builder.addTarget(cameraController.previewSurface);
            // Each repeated frame reaches the ImageReader as well as the preview surface.
            builder.addTarget(imageReader.getSurface());
            CameraCharacteristics cameraCharacteristics = cameraController.characteristics;
            CameraCharacteristics.Key<int[]> key = CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES;
            int[] afModes = cameraCharacteristics.get(key);
            // A camera that reports no autofocus modes yields null; the empty array makes the
            // search below find nothing.
            if (afModes == null) {
                afModes = new int[0];
            }
            // Linear search: i ends at the index where mode 4 appears, or at -1 when the list
            // lacks it, and in that case the focus mode stays at the template default.
            int length = afModes.length;
            int i = 0;
            // 4 is CONTROL_AF_MODE_CONTINUOUS_PICTURE
            while (true) {
                if (i >= length) {
                    i = -1;
                    break;
                } else if (4 == afModes[i]) {
                    break;
                } else {
                    i++;
                }
            }
            if (i < 0) {
                supportsContinuousFocus = false;
            }
            if (supportsContinuousFocus) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, 4);
            }
            CaptureRequest request = builder.build();
            // With a null callback, per-frame results are not observed; frames are consumed only
            // through the two surfaces.
            cameraCaptureSession.setRepeatingRequest(request, (CameraCaptureSession.CaptureCallback) null, DraraNexQrActivity.cameraHandler);
        } catch (Exception e) {
            cameraController.onCameraError();
        }
    }
}
