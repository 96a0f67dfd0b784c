/*
 * Handles a view tap for the QR activity, acting by kind. Kind 0 closes the camera session and
 * finishes with result 1, but only while the activity is resumed and not already closing. Any
 * other kind just finishes the activity. Every path returns Unit.INSTANCE.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import org.draranex.app.DraraNexQrActivity;

public final class QrActivityTapHandler implements Transform {
    public final int kind;
    public final DraraNexQrActivity activity;

    public QrActivityTapHandler(DraraNexQrActivity qrActivity, int value) {
        this.kind = value;
        this.activity = qrActivity;
    }

    @Override
    public final Object accept(Object obj) {
        Unit unit = Unit.INSTANCE;
        DraraNexQrActivity draraNexScanActivity = this.activity;
        View view = (View) obj;
        switch (this.kind) {
            case 0: {
                Handler handler = DraraNexQrActivity.cameraHandler;
                // closing is set before the camera is closed, so a second tap during shutdown
                // fails the guard and does nothing. setResult comes before finish so that the code
                // is delivered with the closing activity.
                if (draraNexScanActivity.resumed && !draraNexScanActivity.closing) {
                    draraNexScanActivity.closing = true;
                    CameraController cameraController = draraNexScanActivity.cameraSession;
                    if (cameraController != null) {
                        cameraController.close();
                    }
                    draraNexScanActivity.cameraSession = null;
                    draraNexScanActivity.setResult(1);
                    draraNexScanActivity.finish();
                }
                return unit;
            }
            default: {
                Handler handler = DraraNexQrActivity.cameraHandler;
                draraNexScanActivity.finish();
                return unit;
            }
        }
    }
}
