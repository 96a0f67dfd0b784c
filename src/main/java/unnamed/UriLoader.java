/*
 * Reads the content Uri given at construction in one of three ways, chosen by caseId. Cases 0 and
 * 2 open it as a PDF through PdfDocumentLoader with the supplied Options. Case 1 opens a
 * cancellable read descriptor, passes tasks to the pair's codec and transport, and parses a relay
 * owner setup from the stream. Any other value reads the Uri as a photo within a size cap, decodes
 * it and re-encodes it as a JPEG under a byte limit, zeroing buffers as it goes. Failures are
 * rethrown unchecked and unwrapped.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class UriLoader implements Transform {
   public final int caseId;
   public final Context context;
   public final Uri uri;

   public UriLoader(Context context, Uri uri, int caseId) {
      this.caseId = caseId;
      this.context = context;
      this.uri = uri;
   }

   @Override
   public final Object apply(Object input) {
      try {
         Uri uri = this.uri;
         Context context = this.context;
         switch (this.caseId) {
            case 0: {
               // Cases 0 and 2 differ only in which activity constant they read, and both return
               // the PDF loader's result for this Uri.
               Options handler = (Options)input;
               Set pageNames = DraraNexActivity.PAGE_NAMES;
               return PdfDocumentLoader.openContentUri(context, uri, handler);
            }
            case 1: {
               TransportPair pair = (TransportPair)input;
               // A fresh signal is wrapped in a task for the codec before the file is opened. The
               // same signal is also passed to openFileDescriptor, so cancelling it can abort the
               // open.
               CancellationSignal signal = new CancellationSignal();
               CancellationTask cancelTask = new CancellationTask(signal, 0);
               ConvertingFunction codec = pair.codec;
               codec.convert(cancelTask);
               pair.transport.invoke();
               ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r", signal);
               // A provider may return null here, which becomes an UNREADABLE read failure.
               if (descriptor == null) {
                  throw new ReadException(LockFailure.UNREADABLE);
               }

               RelayOwnerSetup setup;
               try {
                  codec.convert(new DispatchTask6(12, descriptor));
                  pair.transport.invoke();
                  ParcelFileDescriptor.AutoCloseInputStream stream = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
                  try {
                     setup = PersonaRelayCodec.readSetup(stream);
                  } catch (Throwable e) {
                     // On failure the stream and then the descriptor are closed, with any close
                     // error suppressed into the original before rethrowing. On success both are
                     // closed in the same order.
                     Objects2.closeSuppressed(stream, e);
                     throw e;
                  }

                  stream.close();
               } catch (Throwable e) {
                  Objects2.closeSuppressed(descriptor, e);
                  throw e;
               }

               descriptor.close();
               return setup;
            }
            case 2: {
               Options handler = (Options)input;
               int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
               return PdfDocumentLoader.openContentUri(context, uri, handler);
            }
            default: {
               MediaCancelGuard guard = (MediaCancelGuard)input;
               // The default branch checks for cancellation between blocking steps. It registers
               // the descriptor and stream on the guard so that closeStreams can release them.
               guard.checkNotCancelled();
               AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r", guard.signal);
               byte[] jpeg;
               if (descriptor != null) {
                  guard.assetDescriptor.set(descriptor);

                  byte[] fileBytes;
                  try {
                     guard.checkNotCancelled();
                     FileInputStream stream = descriptor.createInputStream();
                     guard.inputStream.set(stream);
                     SizedOutputBuffer buffer = new SizedOutputBuffer(10);
                     byte[] chunk = new byte[8192];

                     try {
                        while (true) {
                           guard.checkNotCancelled();
                           int read = stream.read(chunk);
                           guard.checkNotCancelled();
                           if (read < 0) {
                              fileBytes = buffer.toByteArray();
                              break;
                           }

                           // Caps the file at 12582912 bytes (12 MiB). For example, 12582000
                           // buffered bytes plus an 8192-byte chunk throws FILE_TOO_LARGE before
                           // that chunk is written.
                           if (buffer.size() + read > 12582912) {
                              throw new IllegalArgumentException("FILE_TOO_LARGE");
                           }

                           buffer.write(chunk, 0, read);
                        }
                     } finally {
                        // The chunk and the buffer are zeroed whether reading ends, fails or is
                        // cancelled.
                        Arrays.fill(chunk, 0, 8192, (byte)0);
                        buffer.wipe();
                     }
                  } finally {
                     guard.closeStreams();
                  }

                  try {
                     guard.checkNotCancelled();
                     // Decoding works from the in-memory bytes, because the guard has already
                     // closed the streams by this point.
                     Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(fileBytes)), new DownscaleHeaderListener(guard));

                     // Try decreasing JPEG qualities until the photo fits the size limit.
                     encoded: {
                        try {
                           // Tries qualities from 86 down to 30, and the first encoding of at most
                           // 262144 bytes (256 KiB) is kept. For example, 300000 bytes at quality
                           // 86 moves on to 72, and if all five attempts are too large,
                           // PHOTO_TOO_LARGE is thrown.
                           for (Number quality : (List<Number>)ListUtil.listOf(new Integer[]{86, 72, 58, 44, 30})) {
                              int qualityValue = quality.intValue();
                              guard.checkNotCancelled();
                              SizedOutputBuffer output = new SizedOutputBuffer(10);
                              try {
                                 if (!bitmap.compress(Bitmap.CompressFormat.JPEG, qualityValue, output)) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                 }

                                 guard.checkNotCancelled();
                                 if (output.size() > 262144) {
                                    continue;
                                 }

                                 // Each attempt's buffer is wiped in finally, so the result is
                                 // copied out with toByteArray before leaving the try.
                                 jpeg = output.toByteArray();
                              } finally {
                                 output.wipe();
                              }

                              break encoded;
                           }

                           throw new IllegalArgumentException("PHOTO_TOO_LARGE");
                        } finally {
                           // Recycling in finally frees the bitmap whether encoding succeeds,
                           // overflows every quality or is cancelled.
                           bitmap.recycle();
                        }
                     }
                  } finally {
                     Arrays.fill(fileBytes, 0, fileBytes.length, (byte)0);
                  }
               } else {
                  // A null descriptor is reported as FILE_UNAVAILABLE and yields null instead of
                  // throwing.
                  ErrorReporter.reportMessage("FILE_UNAVAILABLE");
                  jpeg = null;
               }

               return jpeg;
            }
         }
      } catch (Throwable e) {
         // Checked exceptions from the resolver and streams, such as FileNotFoundException or
         // IOException, reach the caller unchanged.
         throw sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      throw (E)thrown;
   }
}
