package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * An opened page bundle of a paged document (the PngCodec container): the start offset of each
 * page it carries, the document's total page count, and each page's image bytes on request. Page
 * bytes are handed out as copies; wipe zeroes the bundle's own copy of the blob.
 */
public final class BundleReader {
    public final int[] offsets;
    public final int[] lengths;
    public final int pageCount;
    private final byte[] blob;

    public BundleReader(BitReader pages, byte[] blob) {
        List frames = (List) pages.data;
        this.offsets = new int[frames.size()];
        this.lengths = new int[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            FrameInfo frame = (FrameInfo) frames.get(i);
            offsets[i] = frame.offset;
            lengths[i] = frame.length;
        }
        this.pageCount = pages.byteIndex;
        this.blob = Arrays.copyOf(blob, blob.length);
    }

    /** Opens a page bundle; strict also inflates PNG pages to check them fully. */
    public static BundleReader open(boolean strict, byte[] blob) {
        return new BundleReader(PngCodec.parseImage(strict, blob), blob);
    }

    /** A copy of the image bytes of page index. */
    public final synchronized byte[] readPage(int index) {
        return Arrays.copyOfRange(blob, offsets[index], offsets[index] + lengths[index]);
    }

    /** The caption under page index, e.g. "Pagina 2 di 10". */
    public final String pageLabel(int index) {
        return "Pagina " + (index + 1) + " di " + pageCount;
    }

    public final synchronized void wipe() {
        Arrays.fill(blob, (byte) 0);
    }
}
