/*
 * Static helpers: integer and string combiners, map lookups and inserts, byte conversions, a
 * mode-name table, and several close methods. Each close method dispatches on the runtime type,
 * closing an AutoCloseable, shutting down and awaiting an ExecutorService other than the common
 * ForkJoinPool, or, in three of them, recycling a TypedArray, and otherwise calls
 * ThrowHelpers.throwUnsupported. All of them except the one declaring Exception rethrow any
 * Throwable unchanged through without, so checked exceptions escape undeclared.
 */
package unnamed;

import android.content.res.TypedArray;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ResourceUtils {
    /**
     * Plain int addition; overflow wraps, for example Integer.MAX_VALUE plus 1 and two zeros gives
     * Integer.MIN_VALUE.
     */
    public static int sumInts(int accumulator, int first, int second, int third) {
        return accumulator + first + second + third;
    }

    /**
     * Adds the list's hashCode to baseHash, then multiplies by seed: base 3, list hash 4 and seed
     * 31 give 217; a null list throws NullPointerException.
     */
    public static int hashMix(List values, int baseHash, int seed) {
        return (baseHash + values.hashCode()) * seed;
    }

    /**
     * Multiplies accumulator by large before adding the other two: 2, 10, 3 and 1 give 24; long
     * overflow wraps silently.
     */
    public static long mixLongs(long accumulator, long large, long medium, long smallValue) {
        return (accumulator * large) + medium + smallValue;
    }

    public static Object getByLongKey(long key, LinkedHashMap map) {
        // Wraps the key in a new CborKey, so the match depends on CborKey equality with the stored
        // keys; no entry gives null.
        return map.get(new CborKey(key));
    }

    public static String concatWithInts(int first, int second, String left, String right) {
        // Interleaves as left, first, right, second: 1, 2, "a", "b" give "a1b2".
        return new StringBuilder(left).append(first).append(right).append(second).toString();
    }

    public static String concatWithInt(int value, String text) {
        // Text comes before the number despite the parameter order: 5 and "x" give "x5".
        return new StringBuilder(text).append(value).toString();
    }

    public static String concat(String left, String right) {
        return new StringBuilder(left).append(right).toString();
    }

    public static String concat3(String left, String middle, String right) {
        return new StringBuilder(left).append(middle).append(right).toString();
    }

    public static String appendTwo(StringBuilder output, String prefix, String suffix) {
        // Mutates the caller's builder and returns all of its content, so earlier text is kept: a
        // builder holding "a" with "b" and "c" returns "abc".
        output.append(prefix);
        output.append(suffix);
        return output.toString();
    }

    public static Iterator valuesIterator(LinkedHashMap map) {
        Iterable values = map.values();
        // The getClass call only forces a null check on the values view.
        values.getClass();
        return values.iterator();
    }

    public static void failIfFlagged(int flag, String message) {
        // Returns at once for any nonzero flag; only 0 reaches ThrowHelpers.throwNullPointer with
        // the message.
        if (flag != 0) {
            return;
        }
        ThrowHelpers.throwNullPointer(message);
    }

    /**
     * Casts to the erased type parameter T, so the compiler treats the throw as unchecked while
     * the original Throwable, checked or not, propagates unchanged; the RuntimeException return
     * type lets callers write throw without(e).
     */
    private static <T extends Throwable> RuntimeException without(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static void closeResource(ResourceCloser resourceCloser) {
        try {
            // AutoCloseable is tested first, so an object that is also an ExecutorService is
            // closed rather than shut down.
            if (resourceCloser instanceof AutoCloseable) {
                resourceCloser.close();
                return;
            }
            if ((Object) resourceCloser instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) (Object) resourceCloser;
                // The common ForkJoinPool is left running; any other executor is shut down and
                // waited for.
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        // Wait for termination; on interrupt force a shutdown once and restore the flag afterwards
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                // Waits in one-day slices and loops until termination, so this
                                // call blocks for as long as tasks keep running.
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                // Only the first interrupt escalates to shutdownNow; later
                                // interrupts are absorbed and the wait continues.
                                if (!interrupted) {
                                    service.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            // Catching InterruptedException cleared the thread's interrupt status,
                            // so it is set again once the executor has terminated.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            // Any other type, null included, reaches throwUnsupported.
            ThrowHelpers.throwUnsupported();
        } catch (Throwable e) {
            // Rethrows whatever close, shutdown or throwUnsupported raised, as is, without
            // wrapping.
            throw without(e);
        }
    }

    /**
     * Same dispatch as the ResourceCloser overload but without the catch, so exceptions from close
     * leave through the declared Exception.
     */
    public static void closeResource(CheckedCloseable checkedCloseable) throws Exception {
        if (checkedCloseable instanceof AutoCloseable) {
            checkedCloseable.close();
            return;
        }
        if ((Object) checkedCloseable instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) (Object) checkedCloseable;
            if (service != ForkJoinPool.commonPool()) {
                boolean terminated = service.isTerminated();
                if (!terminated) {
                    service.shutdown();
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            // Same one-day wait loop; an InterruptedException here is caught and
                            // never reaches the caller.
                            terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                service.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        ThrowHelpers.throwUnsupported();
    }

    /**
     * Same steps as the ResourceCloser overload, applied to a Closeable2.
     */
    public static void closeResource(Closeable2 closeable2) {
        try {
            if (closeable2 instanceof AutoCloseable) {
                closeable2.close();
                return;
            }
            if ((Object) closeable2 instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) (Object) closeable2;
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    service.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            ThrowHelpers.throwUnsupported();
        } catch (Throwable e) {
            throw without(e);
        }
    }

    /**
     * Adds a third case after the executor check: a TypedArray is recycled instead of closed.
     */
    public static void closeResource(CipherKeyHolder resourceCloser) {
        try {
            if (resourceCloser instanceof AutoCloseable) {
                resourceCloser.close();
                return;
            }
            if (resourceCloser instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) resourceCloser;
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    service.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            // Recycling hands the TypedArray back to Android for reuse, so the caller must not
            // read from it afterwards.
            if (resourceCloser instanceof TypedArray) {
                ((TypedArray) resourceCloser).recycle();
                return;
            }
            ThrowHelpers.throwUnsupported();
        } catch (Throwable e) {
            throw without(e);
        }
    }

    public static void closeResource(AutoCloseable autoCloseable) {
        try {
            // Every non-null argument is an AutoCloseable here, so close is the path taken; a null
            // argument fails each instanceof test and reaches throwUnsupported.
            if (autoCloseable instanceof AutoCloseable) {
                autoCloseable.close();
                return;
            }
            if (autoCloseable instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) autoCloseable;
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    service.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (autoCloseable instanceof TypedArray) {
                ((TypedArray) autoCloseable).recycle();
                return;
            }
            ThrowHelpers.throwUnsupported();
        } catch (Throwable e) {
            throw without(e);
        }
    }

    /**
     * Accepts any object and applies the same three-way dispatch, casting to AutoCloseable before
     * close.
     */
    public static void closeResource(Object closeable) {
        try {
            if (closeable instanceof AutoCloseable) {
                ((AutoCloseable) closeable).close();
                return;
            }
            if (closeable instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) closeable;
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    service.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (closeable instanceof TypedArray) {
                ((TypedArray) closeable).recycle();
                return;
            }
            ThrowHelpers.throwUnsupported();
        } catch (Throwable e) {
            throw without(e);
        }
    }

    /**
     * Any buffer already stored under the key is replaced by a new KeyInfoConverter(16).
     */
    public static void putNewBuffer(HashMap map, ObjectIdentifier key) {
        // A fresh KeyInfoConverter is created on each call, so no two keys share one.
        map.put(key, new KeyInfoConverter(16));
    }

    public static byte[] decodeBlock(int startIndex, int length, int step, LinkedHashMap data,
                               int allowSegments) {
        // Packs startIndex, length and step into an IntInterval, in that order, and forwards it
        // with the map and allowSegments to Preconditions.toBytes.
        return Preconditions.toBytes(data, allowSegments, new IntInterval(startIndex, length, step));
    }

    public static byte[] getBytesNonNull(Charset charset, String str, Charset encoding) {
        // Only encoding drives the conversion; charset and the resulting array each pass through a
        // getClass null check.
        charset.getClass();
        byte[] bytes = str.getBytes(encoding);
        bytes.getClass();
        return bytes;
    }

    /**
     * Same behaviour as the ResourceCloser closeResource overload.
     */
    public static void closeResource2(ResourceCloser resourceCloser) {
        try {
            if (resourceCloser instanceof AutoCloseable) {
                resourceCloser.close();
                return;
            }
            if ((Object) resourceCloser instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) (Object) resourceCloser;
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    service.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            ThrowHelpers.throwUnsupported();
        } catch (Throwable e) {
            throw without(e);
        }
    }

    public static String modeName(int modeIndex) {
        // Indexes 1 to 4 map to the names in rising order, for example 3 gives ADVANCED; any other
        // value executes throw null, which raises NullPointerException.
        switch (modeIndex) {
            case 1:
                return "DISABLED";
            case 2:
                return "SIMPLE";
            case 3:
                return "ADVANCED";
            case 4:
                return "PARANOID";
            default:
                throw null;
        }
    }
}
