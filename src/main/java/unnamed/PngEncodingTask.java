/*
 * Turns an image into a small level map and encodes it as a PNG no larger than 65536 bytes. It
 * first tries the full set of levels and, if that is too big, retries with only two levels. It
 * returns the encoded bytes or null. Encoded output that is too big is zeroed before it is
 * dropped. The scan flag on the options chooses the grey format over the light one for both tries.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public final class PngEncodingTask implements Action2 {

    public final ImageSource source;
    public final ScanPhotoKind options;
    public final MultiModeCodec context;
    public final boolean mode;

    /**
     * When fallbackQuantize is true, the full-level try is skipped and encoding starts at the
     * two-level pass.
     */
    public PngEncodingTask(ImageSource source, ScanPhotoKind options, MultiModeCodec context, boolean fallbackQuantize) {
        this.source = source;
        this.options = options;
        this.context = context;
        this.mode = fallbackQuantize;
    }

    @Override // unnamed.Transform
    public final Object transform(Object obj) {
        BufferHandle buffer = (BufferHandle) obj;
        TaskSupplier taskSupplier = (TaskSupplier) this.context.primary;
        ImageSource imageSource = this.source;
        ScanPhotoKind scanPhotoKind = this.options;
        // This is passed the same buffer that equalizeHistogram reads on the next step, so it runs
        // first.
        Utils.binarizeBitmap(imageSource, buffer, scanPhotoKind, taskSupplier);
        Bitmap bitmap = imageSource.bitmap;
        boolean scan = scanPhotoKind.scan;
        byte[] adaptiveThreshold = Utils.equalizeHistogram(buffer, scan, taskSupplier);

        ImageFormat imageFormat = ImageFormat.LIGHT_PNG;
        ImageFormat greyFormat = ImageFormat.GREY_PNG;

        if (!this.mode) {
            AtomicLong atomicLong = PngCodec.inflateCount;

            byte[] image = PngCodec.encode(bitmap.getWidth(), bitmap.getHeight(), adaptiveThreshold, scan ? greyFormat : imageFormat);
            // A result over the limit, for example 70,000 bytes, is wiped and the two-level pass
            // runs instead.
            if (image.length <= 65536) {
                return image;
            }
            Arrays.fill(image, 0, image.length, (byte) 0);
        }

        // Fall back to two levels so the encoded image stays small.
        int i = 0;
        for (int length = adaptiveThreshold.length; i < length; i++) {
            // Each level becomes 0 or 3: levels 0 and 1 become 0, and 2 and 3 become 3. Bytes are
            // signed, so a value above 127 reads as negative and becomes 0.
            adaptiveThreshold[i] = adaptiveThreshold[i] >= 2 ? (byte) 3 : (byte) 0;
        }
        AtomicLong atomicLong2 = PngCodec.inflateCount;

        byte[] image2 = PngCodec.encode(bitmap.getWidth(), bitmap.getHeight(), adaptiveThreshold, scan ? greyFormat : imageFormat);
        taskSupplier.get();
        if (image2.length <= 65536) {
            return image2;
        }
        Arrays.fill(image2, 0, image2.length, (byte) 0);
        // null means that even the two-level image went over 65536 bytes.
        return null;
    }
}
