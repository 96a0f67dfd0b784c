package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.draranex.app.DraraNexQrActivity;

/**
 * One camera session of the QR scanner: picks the back camera and a preview size, opens the
 * device on the shared camera handler and tears everything down again. openLock is held from
 * open until the close task has released the device. Frames are decoded by QrFrameListener
 * until stopped.
 */
public final class CameraController {
    public final DraraNexQrActivity activity;
    public final Surface previewSurface;
    public final CameraManager manager;
    public final String cameraId;
    public final CameraCharacteristics characteristics;
    public final Size previewSize;
    public final Semaphore openLock = new Semaphore(1);
    public final AtomicBoolean closing = new AtomicBoolean(false);
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public volatile CameraDevice cameraDevice;
    public volatile ImageReader imageReader;
    public volatile CameraCaptureSession captureSession;
    public volatile long lastScanTime;
    private boolean opened;

    /**
     * Throws IllegalStateException when the device has no usable camera.
     */
    public CameraController(DraraNexQrActivity activity, Surface previewSurface) {
        this.activity = activity;
        this.previewSurface = previewSurface;
        this.manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String chosen = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    chosen = id;
                    break;
                }
                if (chosen == null) {
                    chosen = id;
                }
            }
            if (chosen == null) {
                throw new IllegalStateException("No camera");
            }
            this.cameraId = chosen;
            this.characteristics = manager.getCameraCharacteristics(chosen);
        } catch (CameraAccessException e) {
            throw new IllegalStateException("Camera not accessible", e);
        }
        this.previewSize = choosePreviewSize(characteristics);
    }

    /**
     * The largest YUV size that fits within 1920x1080, or 1280x720 when the camera lists none.
     */
    public static Size choosePreviewSize(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size best = null;
        Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
        if (sizes != null) {
            for (Size size : sizes) {
                if (size.getWidth() <= 1920 && size.getHeight() <= 1080
                        && (best == null || (long) size.getWidth() * size.getHeight() > (long) best.getWidth() * best.getHeight())) {
                    best = size;
                }
            }
        }
        return best != null ? best : new Size(1280, 720);
    }

    /** Starts opening the camera on the camera handler, once the previous session let it go. */
    public final void open() {
        if (opened) {
            return;
        }
        opened = true;
        DraraNexQrActivity.cameraHandler.post(new CameraCloseTask(this, 2));
    }

    /** Stops scanning and closes session, device and reader on the camera handler. */
    public final void release() {
        stopped.set(true);
        closing.set(true);
        if (closed.getAndSet(true) || !opened) {
            return;
        }
        // Runs after the open task on the same handler; when that task already gave the lock
        // back because closing was set, there is nothing to close.
        DraraNexQrActivity.cameraHandler.post(new CameraCloseTask(this, 3));
    }

    public final void close() {
        release();
    }

    public final void onOpenError() {
        openLock.release();
        showCameraUnavailable();
    }

    public final void onCameraError() {
        showCameraUnavailable();
    }

    /** Tells the user on screen, unless this session was already closed. */
    public final void showCameraUnavailable() {
        stopped.set(true);
        DraraNexQrActivity.mainHandler.post(new CameraCloseTask(this, 4));
    }
}
