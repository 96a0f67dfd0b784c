/*
 * Checks an image's header size before its pixels are decoded, then sets the decode target size
 * and the allocator.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class HeaderSizeListener implements ImageDecoder.OnHeaderDecodedListener {
    public final Pair requiredSize;
    public final BiFunction2 sizeCache;

    public HeaderSizeListener(Pair requiredSize, BiFunction2 sizeCache) {
        this.requiredSize = requiredSize;
        this.sizeCache = sizeCache;
    }

    @Override // android.graphics.ImageDecoder.OnHeaderDecodedListener
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        imageDecoder.getClass();
        imageInfo.getClass();
        source.getClass();
        int width = imageInfo.getSize().getWidth();
        int height = imageInfo.getSize().getHeight();
        // The product is computed as a long so that large sides cannot overflow int: 6000 by 4000
        // is exactly 24,000,000 and passes, while 6000 by 4001 fails.
        if (width <= 0 || height <= 0 || (long) width * height > 24000000L) {
            ErrorReporter.fail("Failed requirement.");
            return;
        }
        Pair required = this.requiredSize;
        // With no required size, any size within the limit is accepted.
        if (required != null && (width != ((Number) required.first).intValue() || height != ((Number) required.second).intValue())) {
            ErrorReporter.fail("Failed requirement.");
            return;
        }
        // sizeCache maps the real width and height to the target size, returned as a Pair.
        Pair pair = (Pair) this.sizeCache.apply(Integer.valueOf(width), Integer.valueOf(height));
        imageDecoder.setTargetSize(((Number) pair.first).intValue(), ((Number) pair.second).intValue());
        // 1 is ImageDecoder.ALLOCATOR_SOFTWARE, so the bitmap is decoded into ordinary memory
        // rather than hardware memory.
        imageDecoder.setAllocator(1);
    }
}
