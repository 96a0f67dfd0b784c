/*
 * Decodes, scales and re-encodes images for previews. loadFromUri, decodeBitmap and
 * decodeThumbnail check their input, then hand the work to runWithTimeout. That method runs it on
 * a one-thread executor with a queue of four and maps rejection, timeout, interrupt and failure to
 * "MEDIA_BUSY" or IOExceptions. decodeScaled sends non-JPEG data through PngCodec and a grey box
 * downsample, and JPEG data through ImageDecoder. encodeWithinLimits tries falling JPEG qualities,
 * then shrinks the bitmap until the output fits a byte cap. Pixel and byte buffers are zero-filled
 * once used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BitmapUtils {
   /**
    * One worker and at most four waiting tasks; AbortPolicy throws RejectedExecutionException
    * beyond that, which runWithTimeout reports as "MEDIA_BUSY".
    */
   public static final ThreadPoolExecutor decodeExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(4), new AppThreadFactory(25), new ThreadPoolExecutor.AbortPolicy());
   /**
    * A SynchronousQueue holds nothing, so a cleanup task is rejected unless the single thread is
    * free; runWithTimeout ignores that rejection.
    */
   public static final ThreadPoolExecutor cleanupExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new AppThreadFactory(26), new ThreadPoolExecutor.AbortPolicy());
   /**
    * JPEG quality ladders, tried in order; the last entry, 40, is the floor quality used while
    * shrinking.
    */
   public static final int[] thumbSizes = new int[] { 70, 60, 50, 40 };
   public static final int[] fullSizes = new int[] { 80, 70, 60, 50, 40 };
   public static final BitmapUtils instance = new BitmapUtils();
   
   /**
    * Input bytes are unsigned grey values in row-major order; output is opaque ARGB grey. If the
    * array length is not srcW*srcH, or a target side is below 1 or above the source side, it
    * reports and returns null.
    */
   public static int[] boxDownsample(byte[] pixels, int srcW, int srcH, int dstW, int dstH) {
      if (srcW <= 0 || srcH <= 0 || pixels.length != srcW * srcH
              || dstW < 1 || dstW > srcW || dstH < 1 || dstH > srcH) {
         ErrorReporter.require("Failed requirement.");
         return null;
      }
      
      int[] out = new int[dstW * dstH];
      for (int y = 0; y < dstH; y = y + 1) {
         int y0 = y * srcH / dstH;
         // Each output row averages source rows [y0, y1), and max keeps at least one row. For
         // example, srcH=10 and dstH=3 give rows 0-2, 3-5 and 6-9.
         int y1 = Math.max(y0 + 1, (y + 1) * srcH / dstH);
         for (int x = 0; x < dstW; x = x + 1) {
            int x0 = x * srcW / dstW;
            int x1 = Math.max(x0 + 1, (x + 1) * srcW / dstW);
            long sum = 0;
            for (int sy = y0; sy < y1; sy = sy + 1) {
               int row = sy * srcW;
               for (int sx = x0; sx < x1; sx = sx + 1) {
                  int v = pixels[row + sx] & 255;
                  sum = sum + v;
               }
            }
            
            // Integer division truncates the box average.
            int avg = (int)(sum / ((x1 - x0) * (y1 - y0)));
            // Copies the average into red, green and blue under full alpha; avg=128 gives
            // 0xFF808080.
            out[y * dstW + x] = 0xFF000000 | (avg << 16) | (avg << 8) | avg;
         }
      }
      
      return out;
   }
   
   public static Object runWithTimeout(Action2 operation, Transform decorationAction) {
      try {
         ThreadPoolExecutor executor = decodeExecutor;
         // The guard holds the deadline, the cancelled flag and the active token shared with the
         // worker.
         MediaCancelGuard guard = new MediaCancelGuard(operation);
         Callable worker = new LoadTask(guard, decorationAction, 1);
         FutureTask future = new FutureTask(worker);
         try {
            executor.execute(future);
         } catch (RejectedExecutionException e) {
            ErrorReporter.report("MEDIA_BUSY");
            return null;
         }
         
         try {
            try {
               // Fails before waiting if the work was already cancelled.
               guard.checkNotCancelled();
               long remaining = guard.deadlineNanos - System.nanoTime();
               // Waits only until the guard's deadline, clamped to at least 1 ns.
               Object value = future.get(remaining < 1 ? 1 : remaining, TimeUnit.NANOSECONDS);
               // A null result throws NullPointerException, which goes through the cleanup below.
               value.getClass();
               guard.releaseToken(value);
               return value;
            } catch (TimeoutException e) {
               throw new IOException("MEDIA_TIMEOUT");
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               throw new IOException("MEDIA_CANCELLED", e);
            } catch (ExecutionException e) {
               // An Exception cause is rethrown unchanged; an Error or a missing cause becomes
               // IOException "MEDIA_UNAVAILABLE".
               Throwable cause = e.getCause();
               if (!(cause instanceof Exception)) {
                  cause = null;
               }
               
               Exception ex = (Exception)cause;
               if (ex == null) {
                  throw new IOException("MEDIA_UNAVAILABLE");
               }
               
               throw ex;
            }
         } catch (Throwable failure) {
            // Cancel the work and hand back any token it still holds.
            guard.cancelled.set(true);
            // getAndSet(null) makes sure the token is passed to the owner at most once.
            Object tok = guard.activeToken.getAndSet(null);
            if (tok != null) {
               guard.owner.invoke(tok);
            }
            
            try {
               cleanupExecutor.execute(new Runnable2(18, guard));
            } catch (RejectedExecutionException cleanTask) {
               // Cleanup is best effort.
            }
            
            // Interrupts the running task and removes it from the queue, so a queued task never
            // starts later.
            future.cancel(true);
            executor.remove(future);
            throw failure;
         }
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions such as IOException leave a method with no throws
         // clause.
         throw rethrow(thrown);
      }
   }
   
   /**
    * Returns null when the encoded JPEG exceeds maxOut bytes, and throws when compress reports
    * failure. The cancel check runs after compression, and the buffer is wiped on every path.
    */
   public static byte[] compressToJpeg(Bitmap bitmap, int quality, int maxOut, LevelCheckTask checkCancelled) {
      SizedOutputBuffer buf = new SizedOutputBuffer(10);
      try {
         boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buf);
         if (!(compressed)) {
            throw new IllegalArgumentException("Failed requirement.");
         }
         
         checkCancelled.check();
         if (buf.size() > maxOut) {
            return null;
         }
         
         return buf.toByteArray();
      } finally {
         buf.wipe();
      }
   }
   
   public static android.graphics.Bitmap decodeImage(byte[] data, ValuePair sizeHint, BiFunction2 sizePicker) {
      try {
         // Works on a copy, so the zero-fill below clears only this copy and leaves the caller's
         // array intact.
         byte[] owned = Arrays.copyOf(data, data.length);
         try {
            ImageDecoder.Source src = ImageDecoder.createSource(ByteBuffer.wrap(owned));
            android.graphics.Bitmap resultBitmap = ImageDecoder.decodeBitmap(src, new HeaderSizeListener(sizeHint, sizePicker));
            resultBitmap.getClass();
            return resultBitmap;
         } finally {
            Arrays.fill(owned, 0, owned.length, (byte)0);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
   
   public static android.graphics.Bitmap decodeScaled(byte[] data, int maxEdge, Task checkCancelled) {
      // Reads only the header first, so the format decides the path before any full decode.
      FrameInfo info = PngCodec.readInfo(data);
      checkCancelled.run();
      if (!(info.format == ImageFormat.JPEG)) {
         ByteQueue decoded = PngCodec.decode(data);
         try {
            checkCancelled.run();
            
            // Fits the decoded size inside maxEdge without upscaling.
            ValuePair resultingSize = computeScaledSize(decoded.width, decoded.height, maxEdge);
            int outW = ((Number)resultingSize.first).intValue();
            int outH = ((Number)resultingSize.second).intValue();
            byte[] pixels = decoded.pixels();
            try {
               int[] argb = BitmapUtils.boxDownsample(pixels, decoded.width, decoded.height, outW, outH);
               try {
                  // createBitmap copies the colors, so the nested finally blocks can clear argb
                  // and then pixels and release the decode, in reverse order, on success or
                  // failure.
                  android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(argb, outW, outH, android.graphics.Bitmap.Config.ARGB_8888);
                  bitmap.getClass();
                  return bitmap;
               } finally {
                  Arrays.fill(argb, 0, argb.length, 0);
               }
            } finally {
               Arrays.fill(pixels, 0, pixels.length, (byte)0);
            }
         } finally {
            decoded.release();
         }
      }
      
      // JPEG data is decoded by ImageDecoder, using the header size and maxEdge.
      return BitmapUtils.decodeImage(data, new ValuePair(info.width, info.height), new IntPairCombiner(maxEdge));
   }
   
   public static ValuePair computeScaledSize(int width, int height, int target) {
      if (width <= 0 || height <= 0 || target <= 0) {
         ErrorReporter.require("Failed requirement.");
         return null;
      }
      
      // The factor is capped at 1, so images are never enlarged. For example, 4000x3000 with
      // target 1000 gives f=0.25 and 1000x750.
      double f = Math.min(1.0, (double)target / Math.max(width, height));
      Integer resultWidth = Integer.valueOf(Math.max(1, ProtocolCodecs.roundToInt(width * f)));
      // Each side is kept at least 1; 5000x2 with target 100 gives a height of 0.04, which rounds
      // to 0 and is raised to 1.
      Integer resultHeight = Math.max(1, ProtocolCodecs.roundToInt(height * f));
      return new ValuePair(resultWidth, resultHeight);
   }
   
   public static byte[] loadFromUri(Context ctx, Uri uri, DocumentType expected) {
      ctx.getClass();
      uri.getClass();
      expected.getClass();
      // Only URIs with the "content" scheme are accepted.
      if (!(Objects2.equal(uri.getScheme(), "content"))) {
         ErrorReporter.require("Failed requirement.");
         return null;
      }
      
      // Only photos load here; any other type is rejected with "DOCUMENTS_COME_IN_AS_PAGES".
      if (expected == DocumentType.PHOTO) {
         Context app = ctx.getApplicationContext();
         return (byte[])runWithTimeout(new MultiFunction(4), new UriLoader(app, uri, 3));
      }
      
      ErrorReporter.require("DOCUMENTS_COME_IN_AS_PAGES");
      return null;
   }
   
   public static android.graphics.Bitmap decodeBitmap(Context ctx, byte[] data) {
      // Accepts 1 to 131072 bytes.
      if (!(data.length >= 1 && data.length < 131073)) {
         ErrorReporter.require("Failed requirement.");
         return null;
      }
      
      return (android.graphics.Bitmap)runWithTimeout(new MultiFunction(2), new ActionDispatcher(data, 2));
   }
   
   public static android.graphics.Bitmap decodeThumbnail(Context ctx, DocumentType kind, byte[] data, int targetShortEdge) {
      ctx.getClass();
      kind.getClass();
      data.getClass();
      // The short edge target must lie between 64 and 960 inclusive, and it is checked before the
      // kind.
      if (!(targetShortEdge >= 64 && targetShortEdge < 961)) {
         ErrorReporter.require("Failed requirement.");
         return null;
      }
      
      // Text and PDF kinds return null without decoding; other kinds need 1 to 262144 bytes.
      if (kind == DocumentType.TEXT) return null;
      if (kind == DocumentType.PDF) return null;
      if (!(data.length >= 1 && data.length < 262145)) {
         ErrorReporter.require("Failed requirement.");
         return null;
      }
      
      return (android.graphics.Bitmap)runWithTimeout(new MultiFunction(3), new ThumbnailTask(data, kind, targetShortEdge, 3));
   }
   
   public static ValuePair computeThumbSize(int width, int height) {
      if (!(width > 0 && height > 0)) {
         ErrorReporter.require("Failed requirement.");
         return null;
      }
      
      // Keeps the short edge at 288 or less and the long edge at 512 or less, without enlarging.
      // For example, 1000x500 gives min(0.576, 0.512)=0.512 and 512x256.
      double f = Math.min(1.0, Math.min((double)288 / Math.min(width, height), (double)512 / Math.max(width, height)));
      Integer resultWidth = Math.max(1, ProtocolCodecs.roundToInt(width * f));
      Integer resultHeight = Math.max(1, ProtocolCodecs.roundToInt(height * f));
      return new ValuePair(resultWidth, resultHeight);
   }
   
   public static PreviewLevel buildResult(ObjectDescription blobRef, ImageDetail desired, byte[] jpeg, android.graphics.Bitmap bitmap, int quality, ActionHandler archive) {
      try {
         // The archive callback receives the final width, height and quality before sealing.
         archive.invoke(bitmap.getWidth(), bitmap.getHeight(), quality);
         return Handle.sealWith(blobRef, desired, "image/jpeg", jpeg);
      } finally {
         // The JPEG bytes are zeroed once sealWith returns or throws.
         Arrays.fill(jpeg, 0, jpeg.length, (byte)0);
      }
   }
   
   /**
    * Thumbnails get a 16384-byte cap, qualities 70 to 40 and a short edge floor of 160; full
    * images get 65536 bytes, 80 to 40 and a long edge floor of 640. The input bitmap is recycled
    * in finally on every path, so callers must not use it afterwards.
    */
   public static PreviewLevel encodeWithinLimits(ObjectDescription blobRef, ImageDetail desired, android.graphics.Bitmap bitmap, LevelCheckTask checkCancelled, ActionHandler archive) {
      android.graphics.Bitmap current = bitmap;
      boolean turbo = desired == ImageDetail.THUMB;
      int byteLimit = turbo ? 16384 : 65536;
      int[] candidates = turbo ? thumbSizes : fullSizes;
      int dimensionBound = turbo ? 160 : 640;
      try {
         for (int quality : candidates) {
            // The first quality whose output fits on the unscaled bitmap wins.
            byte[] buf = compressToJpeg(bitmap, quality, byteLimit, checkCancelled);
            if (buf != null) {
               return buildResult(blobRef, desired, buf, bitmap, quality, archive);
            }
         }
         
         int floor;
         int length = candidates.length;
         // The ladders are never empty, so floor is their last entry, 40.
         if (length == 0) throw new NoSuchElementException("Array is empty.");
         else floor = candidates[length - 1];
         
         // Shrink step by step at the lowest quality until the JPEG fits.
         while (true) {
            int currentDim = turbo
               ? Math.min(current.getWidth(), current.getHeight())
               : Math.max(current.getWidth(), current.getHeight());
            // Once the measured edge reaches the bound with no fit, it seals without JPEG data.
            if (currentDim <= dimensionBound) {
               return Handle.seal(blobRef, desired);
            }
            
            // Each step cuts 20% (thumb) or 15% (full), but never goes below the bound. A long
            // edge of 1000 becomes 850; at 700, 595 is raised to 640.
            double ratio = (double)Math.max(
               dimensionBound,
               ProtocolCodecs.roundToInt(currentDim * (turbo ? 0.8 : 0.85))
            ) / currentDim;
            android.graphics.Bitmap stepBitmap = android.graphics.Bitmap.createScaledBitmap(
               current,
               Math.max(1, ProtocolCodecs.roundToInt(current.getWidth() * ratio)),
               Math.max(1, ProtocolCodecs.roundToInt(current.getHeight() * ratio)),
               true
            );
            stepBitmap.getClass();
            // Recycles the previous intermediate only, never the original. If createScaledBitmap
            // returns the same object, it is kept.
            if (stepBitmap != current && current != bitmap) {
               current.recycle();
            }
            
            current = stepBitmap;
            checkCancelled.check();
            byte[] stepBuf = compressToJpeg(stepBitmap, floor, byteLimit, checkCancelled);
            if (stepBuf != null) {
               return buildResult(blobRef, desired, stepBuf, stepBitmap, floor, archive);
            }
         }
      } finally {
         // Recycles the last intermediate, then the original, on return or throw.
         if (current != bitmap) {
            current.recycle();
         }
         
         bitmap.recycle();
      }
   }
   
   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
