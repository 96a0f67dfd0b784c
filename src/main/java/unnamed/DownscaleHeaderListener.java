package unnamed;

import android.graphics.ImageDecoder;

/**
 * Bounds pixel space and scales large images during decode — never decodes full resolution first.
 */
public final class DownscaleHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final MediaCancelGuard limiter;

    public DownscaleHeaderListener(MediaCancelGuard limiter) {
        this.limiter = limiter;
    }

    @Override // android.graphics.ImageDecoder.OnHeaderDecodedListener
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.getClass();
        info.getClass();
        source.getClass();
        this.limiter.checkNotCancelled();
        // Rejects images over 24,000,000 pixels. The product is taken in long so large dimensions
        // do not overflow int.
        if ((long) info.getSize().getWidth() * info.getSize().getHeight() <= 24000000L) {
            if (info.getSize().getWidth() <= 0 || info.getSize().getHeight() <= 0) {
                ErrorReporter.report("Failed requirement.");
                return;
            }
            // Scales the longer side down to at most 1280 and never enlarges. Example: 4000x3000
            // uses factor 0.32 and gives 1280x960. Each side stays at least 1.
            double min = Math.min(1.0d, 1280.0d / Math.max(info.getSize().getWidth(), info.getSize().getHeight()));
            decoder.setTargetSize(Math.max(1, ProtocolCodecs.roundToInt(info.getSize().getWidth() * min)), Math.max(1, ProtocolCodecs.roundToInt(info.getSize().getHeight() * min)));
            // Software allocation (ALLOCATOR_SOFTWARE).
            decoder.setAllocator(1);
            return;
        }
        ErrorReporter.report("Failed requirement.");
    }
}
