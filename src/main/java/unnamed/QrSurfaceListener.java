package unnamed;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.draranex.app.DraraNexQrActivity;

/**
 * Preview surface events of the QR screen. Mode 0 opens the camera once the surface is available,
 * while the screen is resumed; on destroy it returns true, so the view releases the surface.
 */
public final class QrSurfaceListener implements TextureView.SurfaceTextureListener {
    public final int mode;
    public final DraraNexQrActivity activity;

    public QrSurfaceListener(DraraNexQrActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        switch (this.mode) {
            default:
                if (activity.resumed) {
                    activity.openCamera(surface);
                }
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
