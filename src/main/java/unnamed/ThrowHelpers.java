/*
 * Gathers helpers that build a message where needed and throw a specific exception, plus short
 * aliases that forward to them. decodeMedia turns a stored object's bytes into a PreviewLevel for
 * the thumbnail or detail level, wiping intermediate buffers and rethrowing any failure unchanged.
 * As a BinaryOperation, apply picks by kind between a locked vault read, a match of contact pins
 * against a meeting connection, and a value comparison; now gives elapsed realtime.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLong;

public final class ThrowHelpers implements BinaryOperation {
   public final int kind;

   public ThrowHelpers(int kind) {
      this.kind = kind;
   }

   public static void throwIllegalArgument() {
      throw new IllegalArgumentException();
   }

    /**
     * The message is the prefix followed by the value with nothing between; for example, prefix
     * "length " and 7 give "length 7".
     */
    public static void throwIoError(int value, String prefix) throws IOException {
        StringBuilder message = new StringBuilder(prefix);
      message.append(value);
       throw new IOException(message.toString());
   }

    /**
     * Example: length 10 and remaining 3 give "DEF length 10 object truncated by 3".
     */
    public static void throwTruncatedEof(long length, long remaining) throws EOFException {
        StringBuilder message = new StringBuilder("DEF length ");
      message.append(length);
      message.append(" object truncated by ");
      message.append(remaining);
       throw new EOFException(message.toString());
   }

    /**
     * raise, throwAccountError and throwKitError all forward here.
     */
    public static void throwCause(ProtocolErrorCode code) {
       throw new AccountOperationException(code);
    }

    public static void throwCharacterCoding(CborError direction, String message, CharacterCodingException cause) {
        throw new CodecException(direction, message, cause);
    }

    public static void throwWrapped(ErrorCode3 code) {
        throw new RejectedOperationException(code);
    }

    /**
     * Also reached through the throwCause(SyncStatus) overload.
     */
    public static void throwWrappedDecode(SyncStatus status) {
        throw new RecoveryOperationRejectedException(status);
    }

    public static void throwStreamConversion(Object source, Exception cause) {
        StringBuilder message = new StringBuilder("IOException converting stream to byte array: ");
        message.append(source);
        // The 0 and the cause pass unchanged to TypedIllegalStateException; a null source appears
        // in the message as "null".
        throw new TypedIllegalStateException(0, cause, message.toString());
    }

    public static void throwSignatureScheme(Object first, Object second) {
        StringBuilder message = new StringBuilder("'signatureScheme' ");
        message.append(first);
        message.append(second);
        // first and second are appended with no separator: "a" and "b" give "'signatureScheme'
        // ab".
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwWithMessage(Object obj, String prefix) throws MessageException {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(obj);
        throw new MessageException(sb.toString());
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalStateDetailed(String prefix, int first, Object second, int third) {
        // All four parts are joined with no separators, so prefix "p", 1, "x" and 2 give "p1x2".
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        throw new IllegalStateException(sb.toString());
    }

    public static void throwWithCause(String message, Throwable cause) {
        throw new InvalidArgumentException(message, cause);
    }

    public static void throwNewIllegalState() {
        throw new IllegalStateException();
    }

    public static void throwIllegalArgumentIndexed(int value, String prefix) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(value);
        throw new IllegalArgumentException(message.toString());
    }

    // throws the checked IOException without declaring it
    public static void throwIoWithValue(Object value, String prefix) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(value);
        // sneakyThrow throws before it returns, so this throw never runs; the RuntimeException
        // return type only lets the call stand in a throw statement.
        throw sneakyThrow(new IOException(message.toString()));
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwDefaultError() {
        throw new RelayUiChangedException();
    }

    public static void throwIllegalStateWithValue(Object value, String prefix) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(value);
        throw new IllegalStateException(message.toString());
    }

    public static void throwNoSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    public static void throwDefaultIndexError() {
        throw new PagesException(0);
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

   /**
    * Chooses by level and by media ordinal. For THUMB, ordinal 0 goes to Handle.sealWith as
    * "text/plain", 1 is decoded and re-encoded at thumbnail size, 2 is sealed without data, and 3
    * decodes the first frame of a container. For any other level, 0 and 2 are sealed without data,
    * 1 passes small images through and re-encodes large ones, and 3 returns verified pages. Other
    * ordinals throw PagesException(0).
    */
   public static PreviewLevel decodeMedia(
           ObjectDescription desc,
           final ImageDetail level,
           byte[] data,
           LevelCheckTask check) {
      try {
         // Fails with NullPointerException on a null level before any decoding.
         level.getClass();
         final BitmapUtils util = BitmapUtils.instance;

         final ImageDetail thumb = ImageDetail.THUMB;
         // The branches test media's enum ordinal, so reordering the ObjectKind constants changes
         // which path each kind takes.
         ObjectKind media = desc.media;
         ImageDetail detail;
         if (level == thumb) {
            // Thumbnail encodes get a TransportAction of kind 4 and detail encodes one of kind 3,
            // passed on to encodeWithinLimits.
            TransportAction abort = new TransportAction(4);
            int ordinal = media.ordinal();
            if (ordinal == 0) {
               return Handle.sealWith(desc, thumb, "text/plain", data);
            } else if (ordinal == 1) {
               // check.call() runs before each costly decode or encode step.
               check.call();
               return BitmapUtils.encodeWithinLimits(
                       desc,
                       thumb,
                        BitmapUtils.decodeImage(data, null, new RelayTask(2, util, BitmapUtils.class, "thumbSize", "thumbSize(II)Lkotlin/Pair;", 15)),
                        check,
                       abort);
            } else if (ordinal == 2) {
               return Handle.seal(desc, thumb);
            } else if (ordinal == 3) {
               check.call();
               AtomicLong counter = PngCodec.inflateCount;
               // Only the first frame from parseSafe is used; the slice runs from offset to offset
               // + length, so offset 8 and length 100 give 8 to 108.
               FrameInfo frame = (FrameInfo) ((List) PngCodec.parseSafe(false, data).data).get(0);
               int offset = frame.offset;
               byte[] src = ByteArrays.slice(data, offset, frame.length + offset);
               Bitmap bitmap = null;

               // every intermediate buffer is wiped once the bitmap is built
               try {
                  // JPEG frames are decoded directly to thumbnail size; other formats go through
                  // PngCodec.decode and a box downsample.
                  if (frame.format == ImageFormat.JPEG) {
                     PngCodec.readInfo(src);
                     check.call();
                     bitmap = BitmapUtils.decodeImage(
                             src,
                             new ValuePair(frame.width, frame.height),
                             new RelayTask(2, util, BitmapUtils.class, "thumbSize", "thumbSize(II)Lkotlin/Pair;",
                                     14));
                  } else {
                     ByteQueue img = PngCodec.decode(src);

                     try {
                        int height = img.height;
                        int width = img.width;
                        check.call();
                        // The target size comes from computeThumbSize, and boxDownsample shrinks
                        // the raw pixels to that size.
                        ValuePair dims = BitmapUtils.computeThumbSize(width, height);
                        int aspectX = ((Number) dims.first).intValue();
                        int aspectY = ((Number) dims.second).intValue();
                        byte[] raw = img.rawData();

                        try {
                           int[] pixels = BitmapUtils.boxDownsample(raw, width, height, aspectX, aspectY);

                           try {
                              // createBitmap needs at least aspectX * aspectY ints in pixels and
                              // throws otherwise.
                              bitmap = Bitmap.createBitmap(pixels, aspectX, aspectY, Bitmap.Config.ARGB_8888);
                              bitmap.getClass();
                           } finally {
                              // The nested finally blocks wipe pixels, then raw, then release img
                              // and finally wipe src, whether decoding succeeds or fails.
                              Arrays.fill(pixels, 0, pixels.length, 0);
                           }
                        } finally {
                           Arrays.fill(raw, 0, raw.length, (byte)0);
                        }
                     } finally {
                        img.release();
                     }
                  }
               } finally {
                  Arrays.fill(src, 0, src.length, (byte)0);
               }

               // Either path's bitmap goes to encodeWithinLimits with the thumbnail abort action.
               return BitmapUtils.encodeWithinLimits(desc, thumb, bitmap, check, abort);
            } else {
               throwDefaultIndexError();
               return null;
            }
         } else {
            TransportAction abort = new TransportAction(3);
            int ordinal = media.ordinal();
            if (ordinal == 0) {
               detail = ImageDetail.DETAIL;
            } else if (ordinal == 1) {
               detail = ImageDetail.DETAIL;
               // Example: 65536 bytes go out unchanged as "image/jpeg", while 65537 bytes are
               // decoded at detail size and re-encoded.
               if (data.length <= 65536) {
                  return Handle.sealWith(desc, detail, "image/jpeg", data);
               } else {
                  check.call();
                  return BitmapUtils.encodeWithinLimits(
                          desc,
                          detail,
                           BitmapUtils.decodeImage(data, null, new RelayTask(2, util, BitmapUtils.class, "detailSize", "detailSize(II)Lkotlin/Pair;", 13)),
                           check,
                          abort);
               }
            } else if (ordinal == 2) {
               detail = ImageDetail.DETAIL;
            } else if (ordinal == 3) {
               AtomicLong counter = PngCodec.inflateCount;
               TablePages tablePages = PngCodec.extractFrames(data);

               PreviewLevel result;
               try {
                  byte[] pageData = tablePages.copyData();
                  try {
                     List pages = tablePages.pageList;
                     int pageSize = tablePages.pageSize;
                     // payload is a new array that leaves with the result, so pageData and
                     // tablePages can be wiped in the finally blocks.
                     byte[] payload = Arrays.copyOf(pageData, pageData.length);
                     try {
                        PayloadValidator.verifyPayload(desc, ImageDetail.DETAIL, "x-dp/pages", payload, pages, pageSize);
                     } catch (RejectedOperationException e) {
                        // A rejected payload is zeroed before the exception goes on.
                        Arrays.fill(payload, 0, payload.length, (byte) 0);
                        throw e;
                     }

                     result = new PreviewLevel(ImageDetail.DETAIL, "x-dp/pages", payload, pages, pageSize, desc.digest);
                  } finally {
                     Arrays.fill(pageData, 0, pageData.length, (byte) 0);
                  }
               } finally {
                  tablePages.wipe();
               }

               return result;
            } else {
               throwDefaultIndexError();
               return null;
            }

            // Detail requests for ordinals 0 and 2 end here.
            return Handle.seal(desc, detail);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

    @Override
    public Object apply(Object first, Object second) {
        switch(this.kind) {
            // Holds the vault's lock while runChecked runs, so other code synchronized on the same
            // vault waits; the result is cast to AccountSnapshot.
            case 17: {
                SecureVault vault = (SecureVault)first;
                byte[] bytes = (byte[])second;
                vault.getClass();
                bytes.getClass();
                AccountSnapshot result;
                synchronized(vault) {
                    result = (AccountSnapshot) vault.runChecked(new ActionTask(vault, bytes, 9));
                }
                return result;
            }
            case 21: {
                MeetingConnection connection = (MeetingConnection)first;
                // first must be a MeetingConnection and second a List of AccountContactPin, or the
                // casts throw ClassCastException.
                Iterable records = (List)second;
                connection.getClass();
                records.getClass();
                Object record = null;
                boolean found = false;
                // Finds the single pin whose accountName equals the connection's sessionId. A
                // second match calls ErrorReporter.report and then returns null; no match throws
                // NoSuchElementException.
                for (Object o : records) {
                    if (!Objects2.equal(((AccountContactPin) o).accountName, connection.sessionId)) {
                        continue;
                    }
                    if (found) {
                        ErrorReporter.report("Collection contains more than one matching element.");
                        return null;
                    }

                    record = o;
                    found = true;
                }
                if (found) {
                    AccountContactPin account = (AccountContactPin) record;
                    CborOptions limits = IdentityRecoveryCodec.descriptorLimits;
                    RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(account.getSalt());
                    List cborItems = account.getCiphertexts();
                    ArrayList entries = new ArrayList<>(CollectionUtil.initialCapacity(cborItems));
                    int size = cborItems.size();
                    // Each ciphertext is paired with a fresh serialization of the descriptor
                    // parsed from the pin's salt.
                    for (int index = 0; index < size; index++) {
                        byte[] ciphertext = (byte[]) cborItems.get(index);
                        entries.add(new Entry(IdentityRecoveryCodec.serializeAccountDescriptor(descriptor), ciphertext));
                    }

                    boolean matched = false;
                    Object match = null;
                    int entryCount = entries.size();
                    for (int index = 0; index < entryCount; index++) {
                        Object candidate = entries.get(index);
                        Entry entry = (Entry) candidate;
                        // The entry search uses the same rules: a duplicate returns null and no
                        // match throws. The connection names the peer's device by its signer's
                        // person id.
                        if (entry.role == connection.endTime
                                && entry.identity.personId.value.equals(connection.peerName)) {
                            if (matched) {
                                ErrorReporter.report("Collection contains more than one matching element.");
                                return null;
                            }

                            matched = true;
                            match = candidate;
                        }
                    }

                    if (matched) {
                        Entry entry = (Entry) match;
                        // Example: a pin that is not blocked, with epoch 3, and an entry of role 3
                        // yield the pair; epoch 2 throws IllegalStateException "Check failed.".
                        if (!account.blocked && account.epoch == entry.role) {
                            return new ValuePair(connection, entry);
                        }
                        throwIllegalState("Check failed.");
                        return null;
                    }
                    // A pin with no matching entry throws the same NoSuchElementException as
                    // having no pin.
                    throwNoSuchElement("Collection contains no element matching the predicate.");
                    return null;
                }
                throwNoSuchElement("Collection contains no element matching the predicate.");
                return null;
            }
            default: {
                TargetElement te = (TargetElement) first;
                TargetElement te2 = (TargetElement) second;
                // Every kind other than 17 and 21 compares the two elements' values with
                // Objects2.sameValue.
                return Objects2.sameValue(te.value, te2.value);
            }
        }
    }

    public long now() {
        // Every kind gives SystemClock.elapsedRealtime(), the milliseconds since boot including
        // deep sleep.
        switch (this.kind) {
            case 20:
                return SystemClock.elapsedRealtime();
            case 22:
                return SystemClock.elapsedRealtime();
            default:
                return SystemClock.elapsedRealtime();
        }
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // with T as RuntimeException, callers need no throws clause.
        throw (T) thrown;
    }

    /** Throws [thrown] unchanged without declaring it, as the Kotlin callers expect. */
    public static RuntimeException rethrow(Throwable thrown) {
        return ThrowHelpers.<RuntimeException>sneakyThrow(thrown);
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    // The names below are the forms callers use; each hands on to the helper that throws.
    public static void fail() {
        throw new IllegalStateException();
    }

    public static void fail(String message) {
        throwIllegalState(message);
    }

    public static void fail(int value, String prefix) {
        throwIllegalArgumentIndexed(value, prefix);
    }

    /** An invitation that fails with the given kind. */
    public static void fail(ErrorKind2 kind) {
        throw new InvitationException(kind);
    }

    public static void illegalState(String message) {
        throwIllegalState(message);
    }

    public static void checkFailed(String message) {
        throwIllegalState(message);
    }

    /** A coded rejection of durable input, as BootstrapReducer reports it. */
    public static void reject(String code, String message, Exception cause) {
        // Passes code, message and cause to ErrorReporter.report, and throws only if that call
        // does.
        ErrorReporter.report(code, message, cause);
    }

    /** A fatal TLS alert with its cause. */
    public static void report(int alert, Throwable cause, String message) {
        ErrorReporter.report(alert, cause, message);
    }

    public static void raise(ProtocolErrorCode code) {
        throwCause(code);
    }

    public static void throwAccountError(ProtocolErrorCode code) {
        throwCause(code);
    }

    public static void throwKitError(ProtocolErrorCode code) {
        throwCause(code);
    }

    public static void throwSetupChanged() {
        throw new RelaySetupChangedException();
    }

    public static void throwInvalidPoint() {
        throw new IllegalArgumentException("Invalid point");
    }

    public static void unreachable() {
        // unexpected and unexpectedCase also end here, throwing IllegalStateException "Check
        // failed.", the same text that kind 21 of apply uses.
        throwIllegalState("Check failed.");
    }

    public static void unexpected() {
        unreachable();
    }

    public static void unexpectedCase() {
        unreachable();
    }

    public static void throwNoWhenBranchMatched() {
        // throwNoWhenBranch, noWhenBranch and noWhenBranchMatched forward here.
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void throwNoWhenBranch() {
        throwNoWhenBranchMatched();
    }

    public static void noWhenBranch() {
        throwNoWhenBranchMatched();
    }

    public static void noWhenBranchMatched() {
        throwNoWhenBranchMatched();
    }

    public long elapsedRealtime() {
        // Uses the same clock as now(), for any kind.
        return now();
    }

    public static void throwCause(SyncStatus status) {
        // This overload is chosen by a SyncStatus argument and throws
        // RecoveryOperationRejectedException, unlike the ProtocolErrorCode form.
        throwWrappedDecode(status);
    }

    public static void throwWithMessage(String message) {
        // The one-argument form throws IllegalStateException, whereas the two-argument
        // throwWithMessage throws MessageException.
        throwIllegalState(message);
    }
}
