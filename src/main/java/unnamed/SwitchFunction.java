/*
 * A single Transform whose kind, 0 to 28 or anything else for the default, picks one operation in
 * apply. The operations cover formatting a byte in hex (most kinds), closing or releasing
 * resources, zeroing byte arrays, loading or reading snapshots from a SecureVault, and testing a
 * RecoveryGuard. Each case casts obj to the type it needs, so a wrong type fails with
 * ClassCastException. Every throwable, checked ones included, leaves apply unchanged through
 * rethrow instead of being wrapped.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.draranex.app.DraraNexAccountActivity;

public final class SwitchFunction implements Transform {
    public final int kind;

    public SwitchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        try {
            int kind1 = kind;
            int interrupted = 0;
            Unit result = null;
            switch (kind1) {
                case 0:
                    // The mask turns the signed byte into 0..255 before formatting: (byte)-1
                    // becomes 255 and prints "ff", and 10 prints "0a".
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 1: {
                    // After the same mask, the value is written in base 16 without padding (10
                    // gives "a") and handed to TextUtil.padStart together with 2.
                    int b = ((Byte) obj).byteValue() & 0xff;
                    BinaryReader.requireRadix(16);
                    String num = Integer.toString(b, 16);
                    return TextUtil.padStart(2, num);
                }
                case 2: {
                    Object[] args = new Object[1];
                    Byte b2 = (Byte) obj;
                    args[0] = b2;
                    b2.byteValue();
                    // The Byte is formatted unmasked; Formatter's %x already prints a negative
                    // byte as unsigned, so (byte)-1 still gives "ff".
                    return String.format("%02x", Arrays.copyOf(args, 1));
                }
                case 3: {
                    Object[] args = new Object[1];
                    Byte b3 = (Byte) obj;
                    args[0] = b3;
                    b3.byteValue();
                    return String.format("%02x", Arrays.copyOf(args, 1));
                }
                case 4: {
                    int b4 = ((Byte) obj).byteValue() & 0xff;
                    BinaryReader.requireRadix(16);
                    String num4 = Integer.toString(b4, 16);
                    return TextUtil.padStart(2, num4);
                }
                case 5: {
                    int b5 = ((Byte) obj).byteValue() & 0xff;
                    BinaryReader.requireRadix(16);
                    String num5 = Integer.toString(b5, 16);
                    return TextUtil.padStart(2, num5);
                }
                case 6: {
                    int b6 = ((Byte) obj).byteValue() & 0xff;
                    BinaryReader.requireRadix(16);
                    String num6 = Integer.toString(b6, 16);
                    return TextUtil.padStart(2, num6);
                }
                case 7: {
                    int b7 = ((Byte) obj).byteValue() & 0xff;
                    BinaryReader.requireRadix(16);
                    String num7 = Integer.toString(b7, 16);
                    return TextUtil.padStart(2, num7);
                }
                case 8:
                    ((Signal) obj).getClass();
                    return Unit.INSTANCE;
                case 9:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 10:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 11:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 12:
                    ((Candidate) obj).getClass();
                    return Boolean.TRUE;
                case 13:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 14:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 15:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 16: {
                    // Closes the resource in the way its type requires.
                    AutoCloseable closeable = (CloseableResource) obj;
                    if (closeable instanceof AutoCloseable) {
                        closeable.close();
                    } else if (closeable instanceof ExecutorService) {
                        ExecutorService service = (ExecutorService) closeable;
                        // The shared common pool is left running; any other executor is shut down
                        // and waited for.
                        if (service != ForkJoinPool.commonPool()) {
                            boolean terminated = service.isTerminated();
                            if (!terminated) {
                                service.shutdown();
                                // The loop waits a day at a time until termination. The first
                                // interrupt switches to shutdownNow and is remembered, and the
                                // thread's interrupt flag is set again once waiting ends.
                                while (!terminated) {
                                    try {
                                        terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException e) {
                                        if (interrupted == 0) {
                                            service.shutdownNow();
                                            interrupted = 1;
                                        }
                                    }
                                }
                                if (interrupted != 0) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else {
                        // Anything else goes to ThrowHelpers.throwIllegalArgument, and null is
                        // returned if that call comes back.
                        if (!(closeable instanceof TypedArray)) {
                            ThrowHelpers.throwIllegalArgument();
                            return result;
                        }
                        ((TypedArray) closeable).recycle();
                    }
                    result = Unit.INSTANCE;
                    return result;
                }
                case 17:
                    ((CloseableHandle) obj).close();
                    return Unit.INSTANCE;
                case 18:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 19:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 20:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
                case 21: {
                    ValuePair valuePair = (ValuePair) obj;
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    // Only the pair's second element, as a byte array, goes to ByteArrays.clear;
                    // the first is left untouched.
                    ByteArrays.clear((byte[]) valuePair.second);
                    return Unit.INSTANCE;
                }
                case 22: {
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    return Unit.INSTANCE;
                }
                case 23: {
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    return Unit.INSTANCE;
                }
                case 24: {
                    SecureVault vault = (SecureVault) obj;
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    // loadSnapshot gets null, and its result is returned unchanged.
                    return vault.loadSnapshot(null);
                }
                case 25: {
                    RecoveryToken savedScanState = (RecoveryToken) obj;
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    savedScanState.close();
                    return Unit.INSTANCE;
                }
                case 26: {
                    SecureVault it = (SecureVault) obj;
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    // The result pairs the snapshot's detail with its expiresAt.
                    AccountSnapshot snapshot = it.loadSnapshot(null);
                    String detail = snapshot.detail;
                    Long expiresAt = snapshot.expiresAt;
                    return new ValuePair(detail, expiresAt);
                }
                case 27: {
                    byte[] passphrase = (byte[]) obj;
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    // Zeroes the whole passphrase in place, so the caller's array no longer holds
                    // it.
                    Arrays.fill(passphrase, 0, passphrase.length, (byte) 0);
                    return Unit.INSTANCE;
                }
                case 28: {
                    SecureVault vault = (SecureVault) obj;
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    AccountSnapshot snapshot;
                    // Holding the vault's monitor serialises this call with other code that
                    // synchronises on the same vault while VaultTask kind 8 runs.
                    synchronized (vault) {
                        snapshot = (AccountSnapshot) vault.perform(new VaultTask(vault, 8));
                    }
                    return snapshot;
                }
                default: {
                    RecoveryGuard guard = (RecoveryGuard) obj;
                    // True when the guard's active flag is false.
                    return !guard.active.get();
                }
            }
        } catch (Throwable thrown) {
            // Throwables pass on unchanged, not wrapped, so callers see the original exception
            // type.
            throw rethrow(thrown);
        }
    }

    /**
     * T is erased, so the cast lets apply throw a checked exception it doesn't declare; the
     * RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
