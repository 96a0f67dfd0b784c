/*
 * Static helpers: message digests, small integer mixers that fold a value's hash into an
 * accumulator, string and Params concatenation, whole-string regex matching, map puts of coded
 * entries, and disposal of objects that may be closeables, executors or TypedArrays. No method
 * keeps state; the only shared field is the SEQUENCE table that copySequence reads. Many public
 * methods are one-line aliases, so format, matches, matchesFully, the String overloads of
 * matchesPattern, mixLong and mixString land in a few sibling implementations. Checked exceptions
 * from digests and disposal escape unchecked through sneakyThrow.
 */
package unnamed;

import android.content.res.TypedArray;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public abstract class HashUtil {

    /**
     * Holds 1 through 17. copySequence copies a prefix of it, so its n may range from 0 to 17.
     */
    public static final int[] SEQUENCE = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

    /**
     * Looks up the named algorithm on every call. An unknown name raises NoSuchAlgorithmException,
     * which is rethrown unchanged rather than wrapped.
     */
    public static byte[] digest2(String algorithm, byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(input);
            return bytes;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Stores a new CodedEntry of kk and vs under key mk, replacing any earlier value for that key.
     */
    public static void putKv(int kk, String vs, HashMap map, String mk) {
        map.put(mk, new CodedEntry(kk, vs));
    }
    /**
     * Returns v minus one, so 7 gives 6 and -5 gives -6. For 0 the throw null raises a
     * NullPointerException.
     */
    public static int requireDecrement(int v) {
        if (v == 0) {
            // zero has no predecessor here
            throw null;
        }
        return v - 1;
    }
    /**
     * new int[n] fails on negative n, and arraycopy throws IndexOutOfBoundsException when n
     * exceeds 17. For n = 3 the result is {1, 2, 3}.
     */
    public static int[] copySequence(int n) {
        int[] result = new int[n];
        System.arraycopy(SEQUENCE, 0, result, 0, n);
        return result;
    }
    /**
     * Tests cell (i, j) against one of eight parity rules picked by mode; any mode outside 1 to 7
     * takes the default rule. Example, mode 5 with i = 3, j = 4: 3/2 = 1 and 4/3 = 1, the sum 2 is
     * even, so true.
     */
    public static boolean matchesPattern(int mode, int i, int j) {
        switch (mode) {

            case 1:
                return (i + j) % 2 == 0;

            case 2:
                return i % 2 == 0;
            case 3:
                return j % 3 == 0;
            case 4:
                return (i + j) % 3 == 0;
            case 5:
                return ((i / 2) + (j / 3)) % 2 == 0;
            case 6:
                return (i * j) % 6 == 0;
            case 7:
                // For non-negative input, true when the product mod 6 is 0, 1 or 2. i = 2, j = 2
                // gives 4, so false.
                return (i * j) % 6 < 3;
            default:
                // Example i = 1, j = 2: 2 % 3 = 2, plus 3 gives 5, which is odd, so false.
                return ((i * j % 3) + (i + j)) % 2 == 0;
        }
    }
    /**
     * Integer.hashCode(a) is a itself, so this is (a + b) * total with int wraparound. a = 3, b =
     * 4, total = 31 gives 217.
     */
    public static int hashInts(int a, int b, int total) {
        return (Integer.hashCode(a) + b) * total;
    }
    /**
     * Rotates the sum of three ints left by shift bits, then adds base; sum 1 with shift 4 gives
     * 16 + base. Java masks shift counts to five bits, so with shift 0 the right shift by 32 is a
     * shift by 0, and the result is the sum plus base.
     */
    public static int rotateMix(int i1, int i2, int i3, int shift, int base) {
        int sum = i1 + i2 + i3;
        return ((sum << shift) | (sum >>> (32 - shift))) + base;
    }
    /**
     * Long.hashCode XORs the two 32-bit halves, so 5L hashes to 5, giving (a + 5) * b, which wraps
     * on overflow.
     */
    public static int hashLong(int a, int b, long targetLong) {
        return (a + Long.hashCode(targetLong)) * b;
    }
    /**
     * s.hashCode() is called directly, so a null s throws NullPointerException.
     */
    public static int hashString(int a, int b, String s) {
        return (a + s.hashCode()) * b;
    }
    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so a = 0, b = 1 yields one of those
     * two numbers.
     */
    public static int hashBoolean(int a, int b , boolean go) {
        return (a + Boolean.hashCode(go)) * b;
    }
    /**
     * Arrays.hashCode returns 0 for a null array, so null input gives a * b rather than an
     * exception.
     */
    public static int hashBytes(byte[] input, int a, int b) {
        return (Arrays.hashCode(input) + a) * b;
    }
    /**
     * Only a is appended to params itself. b, c and d go to whatever params.append(a) returned,
     * which is also the returned value; appendAllVoid instead appends all four to params.
     */
    public static Params appendAll(Params params, String a, String b, String c, String d) {
        Params result = params.append(a);
        result.append(b);
        result.append(c);
        result.append(d);
        return result;
    }
    /**
     * Returns what normalize() yields on the freshly built Params.
     */
    public static Params createFrom(String key) {
        return new Params(key).normalize();
    }
    /**
     * Merging acts on whatever k.copy() returns: shift is merged first, then seed into the object
     * that call returned.
     */
    public static MergeableSet combine(MergeableSet k, MergeableSet shift, MergeableSet seed) {
        return k.copy().merge(shift).merge(seed);
    }
    /**
     * Places index in decimal between the two strings; index 5 with "a" and "b" gives "a5b".
     */
    public static String concatIntMiddle(int index, String before, String after) {
        return new StringBuilder(before).append(index).append(after).toString();
    }
    /**
     * Returns the builder unfinished so the caller can keep appending. "x", 1, "-", 2, ";" gives a
     * builder holding "x1-2;".
     */
    public static StringBuilder concatIntPair(String a, int first, String middle, int second, String end) {
        return new StringBuilder(a).append(first).append(middle).append(second).append(end);
    }
    public static StringBuilder concatAll(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
    /**
     * Sets the daemon flag from isDaemon and leaves the thread unstarted, so the caller must call
     * start().
     */
    public static Thread newDaemonThread(Runnable target, String name, boolean isDaemon) {
        Thread t = new Thread(target, name);
        t.setDaemon(isDaemon);
        return t;
    }
    /**
     * Like putKv but stores a CodedValue under mk.
     */
    public static void putJv(int wv, String str, HashMap map, String mk) {
        map.put(mk, new CodedValue(wv, str));
    }
    public static void appendAllVoid(Params params, String a, String b, String c, String d) {
        params.append(a);
        params.append(b);
        params.append(c);
        params.append(d);
    }
    /**
     * Disposes transport by the first kind it matches. An AutoCloseable is closed. An
     * ExecutorService other than the common pool is shut down and awaited; the common pool is left
     * alone, since shutdown() has no effect on it. Anything else goes to Log.throwIllegalArgument.
     */
    public static void closeOrShutdown(RelayNotificationTransport transport) throws Exception {
    if (transport instanceof AutoCloseable) {
        ((AutoCloseable) transport).close();
        return;
    }
    if ((Object) transport instanceof ExecutorService) {
        ExecutorService pool = (ExecutorService) (Object) transport;
        if (pool != ForkJoinPool.commonPool()) {
            boolean terminated = pool.isTerminated();
            if (!terminated) {
                pool.shutdown();
                // Waits until the executor has terminated.
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        // Waits in one-day slices until termination; a false result just loops
                        // again.
                        terminated = pool.awaitTermination(1, TimeUnit.DAYS);
                    } catch (InterruptedException ex) {
                        // Only the first interrupt escalates to shutdownNow. Later ones are
                        // swallowed and the wait resumes, so the method returns only once the pool
                        // has terminated.
                        if (!interrupted) {
                            interrupted = true;
                            pool.shutdownNow();
                        }
                    }
                }
                if (interrupted) {
                    // Restores the interrupt status consumed by awaitTermination so callers still
                    // see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return;
    }
    Log.throwIllegalArgument();
}
    /**
     * Same disposal order as closeOrShutdown, with an extra TypedArray case that recycles. Because
     * the AutoCloseable check comes first, a TypedArray on an API level where it implements
     * AutoCloseable is closed instead.
     */
    public static void closeOrRecycle(ResourceSource shutdownable) throws Exception {
        if (shutdownable instanceof AutoCloseable) {
            ((AutoCloseable) shutdownable).close();
            return;
        }
        if (shutdownable instanceof ExecutorService) {
            ExecutorService pool = (ExecutorService) shutdownable;
            if (pool != ForkJoinPool.commonPool()) {
                boolean terminated = pool.isTerminated();
                if (!terminated) {
                    pool.shutdown();
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            terminated = pool.awaitTermination(1, TimeUnit.DAYS);
                        } catch (InterruptedException ex) {
                            if (!interrupted) {
                                interrupted = true;
                                pool.shutdownNow();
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
        if (shutdownable instanceof TypedArray) {
            // A TypedArray must be recycled, not closed.
            ((TypedArray) shutdownable).recycle();
            return;
        }
        Log.throwIllegalArgument();
    }
    /**
     * Runs the same disposal branches as closeOrRecycle. Any Throwable from them, including the
     * IllegalArgument path, is rethrown unchanged through sneakyThrow, so checked exceptions
     * escape without a throws clause.
     */
    public static void closeQuietly(AutoCloseable shutdownable) {
        try {
            if (shutdownable instanceof AutoCloseable) {
                shutdownable.close();
                return;
            }
            if (shutdownable instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) shutdownable;
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean terminated = executorService.isTerminated();
                    if (!terminated) {
                        executorService.shutdown();
                        boolean isInterrupted = false;
                        // Waits until the executor has terminated.
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                            } catch (InterruptedException ex) {
                                if (!isInterrupted) {
                                    isInterrupted = true;
                                    executorService.shutdownNow();
                                }
                            }
                        }
                        if (isInterrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (shutdownable instanceof TypedArray) {
                // A TypedArray must be recycled, not closed.
                ((TypedArray) shutdownable).recycle();
                return;
            }
            Log.throwIllegalArgument();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Object-typed form of the same disposal and rethrow, for callers whose static type says
     * nothing about closeability.
     */
    public static void closeAny(Object target){
        try {
            if (target instanceof AutoCloseable) {
                ((AutoCloseable) target).close();
                return;
            }
            if (target instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) target;
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean terminated = executorService.isTerminated();
                    if (!terminated) {
                        executorService.shutdown();
                        boolean isInterrupted = false;
                        // Waits until the executor has terminated.
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                            } catch (InterruptedException ex) {
                                if (!isInterrupted) {
                                    isInterrupted = true;
                                    executorService.shutdownNow();
                                }
                            }
                        }
                        if (isInterrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (target instanceof TypedArray) {
                // A TypedArray must be recycled, not closed.
                ((TypedArray) target).recycle();
                return;
            }
            Log.throwIllegalArgument();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Appends a, the decimal digits of targetLong, then b; "id=", 42L, ";" appends "id=42;".
     */
    public static void appendLongPart(StringBuilder builder, String a, long targetLong, String b) {
        builder.append(a);
        builder.append(targetLong);
        builder.append(b);
    }
    public static void appendAllParts(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }
    /**
     * Builds a Pair of portal and payload and compares it with n through Pair.equals.
     */
    public static boolean equalsPair(Role portal, SessionPhase payload, Pair n) {
        return new Pair(portal, payload).equals(n);
    }
    /**
     * Compiles the pattern anew on every call. matches() requires the whole input to match, so
     * "a+" against "aab" is false.
     */
    public static boolean matchesRegex(String match, String input) {
        Pattern pattern = Pattern.compile(match);
        return pattern.matcher(input).matches();
    }
    /** Whether the whole input matches the pattern. */
    public static boolean matchesPattern(String pattern, String input) {
        return matchesRegexBoth(pattern, pattern, input);
    }

    public static boolean matchesRegexBoth(String match, String match2, String targetString) {
        // only the last argument is matched against the pattern
        Pattern pattern = Pattern.compile(match);
        return pattern.matcher(targetString).matches();
    }
    /**
     * Wraps tagByte, twist and salt into an IntRange and asks ProtocolCodecs.requireBytesAt for
     * the bytes stored under encodedTag in bev.
     */
    public static byte[] deriveBytes(int tagByte, int twist, int salt, LongKeyMap bev, int encodedTag) {
        return ProtocolCodecs.requireBytesAt(bev, encodedTag, new IntRange(tagByte, twist, salt));
    }

    /** The byte string under key, its length within min..max. */
    public static byte[] requireBytes(int min, int max, int step, LongKeyMap map, int key) {
        // min, max and step become the IntRange's three values, in that order.
        return deriveBytes(min, max, step, map, key);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** The SHA-256 of the bytes. */
    public static byte[] hash(byte[] input) {
        return digest2("SHA-256", input);
    }

    public static byte[] digest(String algorithm, byte[] input) {
        return digest2(algorithm, input);
    }

    /** The SHA-256 of the bytes in lowercase hex. */
    public static String digestHex(byte[] input) {
        return ListFactory.digest(input);
    }

    /**
     * Alias of concatIntMiddle: before, value, after; 7 with "[" and "]" gives "[7]".
     */
    public static String format(int value, String before, String after) {
        return concatIntMiddle(value, before, after);
    }

    public static boolean matches(String match, String input) {
        return matchesRegex(match, input);
    }

    /**
     * Every three-string matching variant forwards to matchesRegexBoth.
     */
    public static boolean matches(String match, String match2, String input) {
        return matchesRegexBoth(match, match2, input);
    }

    public static boolean matchesFully(String match, String match2, String input) {
        return matchesRegexBoth(match, match2, input);
    }

    /**
     * Alias of hashLong with the same argument order; mixString does the same for hashString.
     */
    public static int mixLong(int a, int b, long value) {
        return hashLong(a, b, value);
    }

    public static int mixString(int a, int b, String s) {
        return hashString(a, b, s);
    }

    /** Matches the last argument against the pattern. */
    public static boolean matchesPattern(String match, String match2, String input) {
        return matchesRegexBoth(match, match2, input);
    }
}
