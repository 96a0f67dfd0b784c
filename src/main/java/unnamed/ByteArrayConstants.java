package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import sun.misc.Unsafe;

/**
 * Platform facts and helpers of the buffer layer: whether Unsafe is usable, which OS and VM this is,
 * direct-memory allocation and accounting, native-order array reads and raw copies to memory.
 * Its instance is the direct-buffer cleaner.
 */
public final class ByteArrayConstants {
    public static final Logger2 logger = LoggerFactory3.getLogger(ByteArrayConstants.class.getName());
    public static final Logger2 LOG = logger;
    public static final Logger2 LOGGER = logger;
    public static final Tag TAG = logger;
    public static final Tag EMPTY_TAG = logger;
    public static final PlatformAccess platform = new PlatformAccess();

    private static final Unsafe UNSAFE = ByteArrayConfig.UNSAFE;
    private static final boolean HAS_UNSAFE = UNSAFE != null && !SystemProperties.getBoolean("io.netty.noUnsafe", false);
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.US);
    private static final boolean IS_ANDROID = "Dalvik".equals(System.getProperty("java.vm.name"));
    private static final long MAX_DIRECT_MEMORY = SystemProperties.getLong(Runtime.getRuntime().maxMemory(), "io.netty.maxDirectMemory");

    public static final long byteArrayBaseOffset = ByteArrayConfig.BYTE_ARRAY_BASE_OFFSET;
    public static final boolean NATIVE_BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    /** Direct buffers are preferred when Unsafe is usable and the setting does not say otherwise. */
    public static final boolean DEFAULT = HAS_UNSAFE && !SystemProperties.getBoolean("io.netty.noPreferDirect", false);
    public static final boolean FAST = true;
    public static final boolean fastPathVariant = false;
    /** Direct buffers without a cleaner need a constructor over raw memory, which is not used here. */
    public static final boolean useNoCleaner = ByteArrayConfig.directBuffers != null;
    public static final boolean tcpNoDelayByDefault = !IS_ANDROID;
    public static final boolean useBacklog200 = OS.startsWith("windows");
    public static final boolean useBacklog128 = OS.startsWith("mac") || OS.startsWith("darwin");
    public static final boolean useIsAlive = System.getProperty("java.vm.name", "").toLowerCase(Locale.US).contains("j9");
    public static final AtomicLong directMemoryCounter = new AtomicLong();
    public static final AtomicLong usedBytes = directMemoryCounter;
    public static final ByteArrayConstants cleaner = new ByteArrayConstants();
    public static final ByteArrayConstants CLEANER = cleaner;

    private ByteArrayConstants() {
    }

    public static boolean hasUnsafe() {
        return HAS_UNSAFE;
    }

    public static boolean isAvailable() {
        return HAS_UNSAFE;
    }

    public static boolean isFastPathAvailable() {
        return HAS_UNSAFE;
    }

    public static boolean isOffsetSupported() {
        return HAS_UNSAFE;
    }

    public static boolean canCopyMemory() {
        return HAS_UNSAFE;
    }

    public static boolean useSpscQueue() {
        return HAS_UNSAFE;
    }

    public static boolean supportsDirectBuffers() {
        return DEFAULT;
    }

    public static LongCounter2 newCounter() {
        return new LongCounter();
    }

    /** Adds each id that is one of the allowed ones to the ordered set. */
    public static void addAll(Set allowed, Set dest, String... ids) {
        for (String id : ids) {
            if (allowed.contains(id)) {
                dest.add(id);
            }
        }
    }

    public static byte[] allocate(int size) {
        return new byte[size];
    }

    public static byte[] allocateArray(int size) {
        return new byte[size];
    }

    public static ByteBuffer allocateDirect(int capacity) {
        return ByteBuffer.allocateDirect(capacity);
    }

    /** A direct buffer whose size is counted against the direct-memory limit until it is freed. */
    public static ByteBuffer allocateDirectNoCleaner(int capacity) {
        reserveDirectMemory(capacity);
        try {
            return ByteBuffer.allocateDirect(capacity);
        } catch (Throwable t) {
            directMemoryCounter.addAndGet(-capacity);
            rethrow(t);
            return null;
        }
    }

    public static void reserveDirectMemory(int capacity) {
        long used = directMemoryCounter.addAndGet(capacity);
        if (capacity > 0 && used > MAX_DIRECT_MEMORY) {
            directMemoryCounter.addAndGet(-capacity);
            throw new OutOfMemoryError("failed to allocate " + capacity + " byte(s) of direct memory (used: "
                + (used - capacity) + ", max: " + MAX_DIRECT_MEMORY + ')');
        }
    }

    public static ByteBuffer alignedSlice(int alignment, ByteBuffer buffer) {
        return buffer.alignedSlice(alignment);
    }

    public static byte readByte(int index, byte[] array) {
        return array[index];
    }

    /** Native-order reads of an array. */
    public static short readShort(int index, byte[] array) {
        return UNSAFE.getShort(array, byteArrayBaseOffset + index);
    }

    public static int readInt(int index, byte[] array) {
        return UNSAFE.getInt(array, byteArrayBaseOffset + index);
    }

    public static long readLong(int index, byte[] array) {
        return UNSAFE.getLong(array, byteArrayBaseOffset + index);
    }

    /** Copies length bytes of the array from index to native memory at address. */
    public static void copyToMemory(int index, long address, int length, byte[] array) {
        UNSAFE.copyMemory(array, byteArrayBaseOffset + index, null, address, length);
    }

    public static void copyMemoryToArray(int index, long address, int length, byte[] array) {
        copyToMemory(index, address, length, array);
    }

    /** Throws any throwable, checked or not, without declaring it. */
    public static void rethrow(Throwable t) {
        ByteArrayConstants.<RuntimeException>sneakyThrow(t);
    }

    public static void throwUnchecked(Throwable t) {
        rethrow(t);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    /** Frees a direct buffer's memory now rather than at garbage collection. */
    public final void freeDirectBuffer(ByteBuffer buffer) {
        if (buffer.isDirect() && DirectBufferCleaner2.cleanerMethod != null) {
            new DirectBufferCleaner2().write(buffer);
        }
    }

    public final void clean(ByteBuffer buffer) {
        freeDirectBuffer(buffer);
    }
}
