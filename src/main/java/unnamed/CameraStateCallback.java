/*
 * Receives camera2 device lifecycle events for one CameraController and builds the QR frame
 * pipeline when a device opens. onOpened stores the device on the controller, creates an
 * ImageReader sized to the controller's preview size, attaches a QrFrameListener on the activity's
 * shared camera handler, and starts a capture session over both the preview surface and the reader
 * surface. Disconnect and error close the device and show the camera-unavailable state, and an
 * exception during setup shows that state too.
 */
package unnamed;

import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import org.draranex.app.DraraNexQrActivity;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final CameraController controller;

    public CameraStateCallback(CameraController controller) {
        this.controller = controller;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onOpened(CameraDevice device) {
        device.getClass();
        CameraController controller = this.controller;
        // The device can arrive after the controller has shut down, so it is closed at once and
        // none of the controller's fields are set.
        if (controller.closed.get()) {
            device.close();
            return;
        }
        controller.cameraDevice = device;
        try {
            Size size = controller.previewSize;
            // Format 35 is ImageFormat.YUV_420_888, and the reader holds at most two images at a
            // time.
            ImageReader reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), 35, 2);
            reader.getClass();
            controller.imageReader = reader;
            DraraNexQrActivity draraNexQrActivity = controller.activity;
            QrFrameListener qrFrameListener = new QrFrameListener(controller, draraNexQrActivity);
            Handler handler = DraraNexQrActivity.cameraHandler;
            reader.setOnImageAvailableListener(qrFrameListener, handler);
            // Both surfaces go into one session so preview and QR analysis share a single capture
            // stream, and the session callback gets the device and reader.
            device.createCaptureSession(ListUtils.asList(controller.previewSurface, reader.getSurface()), new CaptureSessionCallback(controller, device, reader), handler);
        } catch (Exception e) {
            controller.showCameraUnavailable();
        }
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onDisconnected(CameraDevice device) {
        device.getClass();
        device.close();
        this.controller.showCameraUnavailable();
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onError(CameraDevice device, int error) {
        device.getClass();
        device.close();
        this.controller.showCameraUnavailable();
    }
}
