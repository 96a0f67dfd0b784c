/*
 * Runs one of three deferred jobs chosen by kind: kind 0 reads from and kind 1 writes to the
 * socket of a LegacyRelayConnection, and any other kind loads a page image for an activity. For
 * the image job, run submits a BitmapRequest through the application and blocks on its future for
 * a byte blob. It then opens the blob as a BundleReader, bounds the requested page index, decodes
 * that page to a Bitmap and wraps it in an ImageFrame. The page bytes, the bundle and the blob are
 * zeroed or wiped whether decoding succeeds or fails.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.concurrent.Future;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;

public final class BitmapLoader implements Task {

    /**
     * 0 means socket read and 1 means socket write; every other value, including the 2 set by the
     * activity constructor, takes the image branch in run.
     */
    public final int kind;
    public final Object owner;
    /**
     * Byte count for the socket jobs; for the image job it holds bmX, which run passes as the
     * first BitmapRequest argument.
     */
    public final int length;
    /**
     * Start index in the buffer for the socket jobs; for the image job it is the requested page
     * index, bounded before use.
     */
    public final int offset;
    public final Object payload;


    public BitmapLoader(int index, int bmX, ImageSource2 meetingDocument, DraraNexActivity writeEvent) {
        kind = 2;
        this.owner = writeEvent;
        this.offset = index;
        this.length = bmX;
        this.payload = meetingDocument;
    }

    /**
     * When kind is 0 or 1, run casts owner to LegacyRelayConnection and payload to byte[] without
     * checking them first.
     */
    public BitmapLoader(LegacyRelayConnection c, byte[] bArr, int i, int size, int kind) {
        this.kind = kind;
        this.owner = c;
        this.payload = bArr;
        this.offset = i;
        this.length = size;
    }


    @Override
    public final Object run() {
        try {
            switch(this.kind) {
                case 0:
                    LegacyRelayConnection c = (LegacyRelayConnection) this.owner;
                    byte[] buffer = (byte[]) this.payload;
                    // ensureReady runs before requireTransport on both socket paths.
                    c.ensureReady();
                    // Returns the InputStream.read result boxed as an Integer: the number of bytes
                    // read, or -1 at end of stream.
                    return c.requireTransport().socket.getInputStream().read(buffer, this.offset, this.length);
                case 1:
                    LegacyRelayConnection c1 = (LegacyRelayConnection) this.owner;
                    byte[] buffer1 = (byte[]) this.payload;
                    c1.ensureReady();
                    c1.requireTransport().socket.getOutputStream().write(buffer1, this.offset, this.length);
                    return Unit.INSTANCE;
                default:
                    DraraNexActivity activity = (DraraNexActivity) this.owner;
                    ImageSource2 source = (ImageSource2) this.payload;

                    DraraNexApplication app = (DraraNexApplication) activity.getApplication();
                    // future.get blocks this task until the BitmapRequest finishes; a failure
                    // there arrives as an ExecutionException and leaves run through the outer
                    // catch.
                    Future future = app.submitTaskDeferred(new BitmapRequest(this.length, 0, source, activity));
                    byte[] blob = (byte[]) future.get();

                    // Every decrypted buffer is wiped once it is no longer needed.
                    try {
                        BundleReader bundle = BundleReader.open(false, blob);

                        try {
                            int[] offsets = bundle.offsets;
                            int pageIndex = this.offset;
                            int lastIndex = offsets.length - 1;
                            // Passes 0 and the bundle's last offset index as the bounds for the
                            // requested page.
                            pageIndex = FieldElement.clamp(pageIndex, 0, lastIndex);
                            byte[] jpegBytes = bundle.readPage(pageIndex);

                            Bitmap bmp;
                            try {
                                BitmapUtils utils = BitmapUtils.instance;
                                bmp = BitmapUtils.decodeBitmap(activity, jpegBytes);
                            } catch (Throwable decodeError) {
                                // Zeroes the page bytes before rethrowing, so a failed decode does
                                // not leave them in memory.
                                Arrays.fill(jpegBytes, 0, jpegBytes.length, (byte) 0);
                                throw decodeError;
                            }

                            Arrays.fill(jpegBytes, 0, jpegBytes.length, (byte) 0);
                            int nextIndex = pageIndex + 1;
                            // The previous flag is pageIndex > 0; the last two flags compare the
                            // next index with pageCount and with the number of offsets, so for
                            // page 3 with pageCount 4 the next index is 4 and the first of them is
                            // false.
                            return new ImageFrame(bmp, pageIndex, bundle.pageLabel(pageIndex), pageIndex > 0, nextIndex < bundle.pageCount, nextIndex < offsets.length);
                        } finally {
                            // Runs on both the success and failure paths, after the page bytes
                            // have already been zeroed.
                            bundle.wipe();
                        }
                    } finally {
                        Arrays.fill(blob, 0, blob.length, (byte) 0);
                    }
            }
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves run exactly as it was thrown; sneakyThrow
            // never returns, so this throw only ends the statement.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable object is
        // what is thrown.
        throw (T) thrown;
    }

}
