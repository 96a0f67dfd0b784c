/*
 * Transform whose behaviour is chosen by the opcode fixed at construction; each case casts its
 * input to the type it expects, so a wrong type throws ClassCastException. Several cases only
 * null-check and return the input or UnitType.a. Others format a byte as hex, copy an array, check
 * a protocol frame type, log a line, copy a page or create an executor.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UiActionFunction implements Transform {

    public final int opcode;

    public UiActionFunction(int opcode) {
        this.opcode = opcode;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.opcode;
        UnitType unit = UnitType.a;
        switch (i) {
            case 0: {
                SecureStore store = (SecureStore) obj;
                store.getClass();
                // A null store throws NullPointerException from getClass before latest is called.
                return store.latest();
            }
            case 1: {
                String str = (String) obj;
                str.getClass();
                // Logs the text unchanged and returns UnitType.a.
                DebugLog.instance.log(str);
                return unit;
            }
            case 2: {
                SocialNoteOutbox outbox = (SocialNoteOutbox) obj;
                // Only casts, so any SocialNoteOutbox or null yields UnitType.a.
                return unit;
            }
            case 3: {
                TavoloPage page = (TavoloPage) obj;
                page.getClass();
                // Copies the page with every optional argument null or false and a final 32767;
                // case 6 differs only in passing a message text as the sixteenth argument where
                // this passes null.
                return TavoloPage.copy(page, null, null, null, null, null, null, null, null, null, false, null, null, null, null, null, 32767);
            }
            case 4: {
                long longValue = ((Long) obj).longValue();
                // A null Long fails when unboxed above; for example, 42 logs shown-follow:42.
                DebugLog.instance.log("shown-follow:" + longValue);
                return unit;
            }
            case 5: {
                SecureVault vault = (SecureVault) obj;
                vault.getClass();
                // Returns its input after a null check; case 8 does the same.
                return vault;
            }
            case 6: {
                TavoloPage page = (TavoloPage) obj;
                page.getClass();
                return TavoloPage.copy(page, null, null, null, null, null, null, null, null, null, false, null, null, null, null, "Non riusciamo a leggere i tuoi relay. Riprova prima di mandare l’invito.", 32767);
            }
            case 7: {
                ((String) obj).getClass();
                // One core thread, one maximum thread and a queue of 8 allow one running task plus
                // eight waiting; a tenth submission goes to the default rejection handler, which
                // throws RejectedExecutionException.
                ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(8);
                NamedThreadFactory3 factory = new NamedThreadFactory3(18);
                TimeUnit unitOfTime = TimeUnit.SECONDS;
                ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, unitOfTime, queue, factory);
                // Lets the single thread end after 30 idle seconds, so an idle executor holds no
                // thread.
                executor.allowCoreThreadTimeOut(true);
                return executor;
            }
            case 8: {
                SecureVault vault = (SecureVault) obj;
                vault.getClass();
                return vault;
            }
            case 9:
                // Masking with 255 maps the signed byte to 0 to 255, so -1 becomes 255 and prints
                // ff; %02x pads to two lowercase hex digits, so 10 prints 0a.
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 10:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 11: {
                int intValue = ((Byte) obj).byteValue() & 255;
                BinaryReader.checkRadix(16);
                // Radix 16 gives one digit below 16, e.g. 10 gives "a", before StringExtensions.p0 with 2.
                String num = Integer.toString(intValue, 16);
                num.getClass();
                return StringExtensions.p0(2, num);
            }
            case 12:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 13: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                ProtocolFrames frames = ProtocolFrames.INSTANCE;
                // Checks frame type 1, as do cases 17, 22 and 26, while 14, 16, 23 and 25 check
                // type 2; the call's result is ignored and UnitType.a is returned unless it
                // throws.
                ProtocolFrames.verifyType(1, bytes);
                return unit;
            }
            case 14: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                ProtocolFrames frames = ProtocolFrames.INSTANCE;
                ProtocolFrames.verifyType(2, bytes);
                return unit;
            }
            case 15: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                // Returns a new array with the same length and content, so later changes to one do
                // not reach the other; case 27 is identical.
                return Arrays.copyOf(bytes, bytes.length);
            }
            case 16: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                ProtocolFrames frames = ProtocolFrames.INSTANCE;
                ProtocolFrames.verifyType(2, bytes);
                return unit;
            }
            case 17: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                ProtocolFrames frames = ProtocolFrames.INSTANCE;
                ProtocolFrames.verifyType(1, bytes);
                return unit;
            }
            case 18:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 19:
                ((AutoCloseable) obj).getClass();
                // Only checks for null; nothing is closed.
                return unit;
            case 20: {
                String text = (String) obj;
                // Returns true for any string, including null.
                return Boolean.TRUE;
            }
            case 21: {
                UnitType ignored = (UnitType) obj;
                return unit;
            }
            case 22: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                ProtocolFrames frames = ProtocolFrames.INSTANCE;
                ProtocolFrames.verifyType(1, bytes);
                return unit;
            }
            case 23: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                ProtocolFrames frames = ProtocolFrames.INSTANCE;
                ProtocolFrames.verifyType(2, bytes);
                return unit;
            }
            case 24: {
                UnitType ignored = (UnitType) obj;
                return unit;
            }
            case 25: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                ProtocolFrames frames = ProtocolFrames.INSTANCE;
                ProtocolFrames.verifyType(2, bytes);
                return unit;
            }
            case 26: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                ProtocolFrames frames = ProtocolFrames.INSTANCE;
                ProtocolFrames.verifyType(1, bytes);
                return unit;
            }
            case 27: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                return Arrays.copyOf(bytes, bytes.length);
            }
            case 28:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            default: {
                // Cases 21 and 24 and the default only cast to UnitType: null passes, other types throw
                // ClassCastException.
                UnitType ignored = (UnitType) obj;
                return unit;
            }
        }
    }
}
