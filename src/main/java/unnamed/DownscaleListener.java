/*
 * ImageDecoder header callback. It checks the cancel guard and rejects images with a non-positive
 * side or more than 24,000,000 pixels. Otherwise it asks the decoder to shrink the image so its
 * longer side fits maxDimension, keeping the aspect ratio and decoding into software memory.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class DownscaleListener implements ImageDecoder.OnHeaderDecodedListener {
    public final MediaCancelGuard cancelGuard;
    public final int maxDimension;

    public DownscaleListener(MediaCancelGuard cancelGuard, int maxDimension) {
        this.cancelGuard = cancelGuard;
        this.maxDimension = maxDimension;
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // getClass throws NullPointerException on a null argument.
        decoder.getClass();
        info.getClass();
        source.getClass();
        this.cancelGuard.checkNotCancelled();
        if (info.getSize().getWidth() <= 0 || info.getSize().getHeight() <= 0 ||
                ((long) info.getSize().getWidth() * (long) info.getSize().getHeight()) > 24000000) {
            ErrorReporter.report("Failed requirement.");
            return;
        }
        // The scale is capped at 1, so small images are never enlarged. With maxDimension 1000, a
        // 4000x3000 header gives 0.25 and a target of 1000x750; each side stays at least 1.
        double scale = Math.min(1.0, (double) this.maxDimension / Math.max(info.getSize().getWidth(), info.getSize().getHeight()));
        decoder.setTargetSize(Math.max(1, ProtocolCodecs.roundToInt((double) info.getSize().getWidth() * scale)),
                Math.max(1, ProtocolCodecs.roundToInt((double) info.getSize().getHeight() * scale)));
        // 1 is ALLOCATOR_SOFTWARE
        decoder.setAllocator(1);
    }
}
