package unnamed;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import sun.misc.Unsafe;

/**
 * Low-level platform facts and raw memory access through sun.misc.Unsafe: the Java version, the
 * address of a direct buffer, byte copies between arrays and native memory.
 */
public final class ByteArrayConfig {
    public static final Logger2 logger = LoggerFactory3.getLogger(ByteArrayConfig.class.getName());
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;
    public static final Unsafe unsafe = UNSAFE;
    public static final int javaVersion = Runtime.version().feature();
    public static final int PLATFORM_VERSION = javaVersion;
    public static final int platformVersion = javaVersion;
    public static final int level = javaVersion;
    public static final long BYTE_ARRAY_BASE_OFFSET = UNSAFE == null ? -1 : UNSAFE.arrayBaseOffset(byte[].class);
    public static final long ADDRESS_FIELD_OFFSET = addressFieldOffset();
    /** Unaligned native access of the platforms this runs on; views then read whole words in native order. */
    public static final boolean UNALIGNED = UNSAFE != null && ADDRESS_FIELD_OFFSET != -1
        && !System.getProperty("os.arch", "").startsWith("sparc");
    /** Since Java 9 reflection into the platform's own classes is refused unless asked for. */
    public static final boolean allowSetAccessible =
        SystemProperties.getBoolean("io.netty.tryReflectionSetAccessible", javaVersion < 9);
    /** Constructor of direct buffers over raw memory; none is used, so buffers are always made by the JDK. */
    public static final Object directBuffers = null;

    private ByteArrayConfig() {
    }

    private static long addressFieldOffset() {
        if (UNSAFE == null) {
            return -1;
        }
        try {
            Field field = Buffer.class.getDeclaredField("address");
            return UNSAFE.objectFieldOffset(field);
        } catch (Throwable t) {
            logger.debug("java.nio.Buffer.address: unavailable", t);
            return -1;
        }
    }

    public static long directBufferAddress(ByteBuffer buffer) {
        return UNSAFE.getLong(buffer, ADDRESS_FIELD_OFFSET);
    }

    public static long directAddress(ByteBuffer buffer) {
        return directBufferAddress(buffer);
    }

    public static ClassLoader getLoader() {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        return loader != null ? loader : ByteArrayConfig.class.getClassLoader();
    }

    public static ClassLoader loaderOf(Class<?> cls) {
        return cls.getClassLoader();
    }

    /** A direct buffer of the new capacity holding the old one's bytes up to the smaller capacity. */
    public static ByteBuffer reallocateDirect(int capacity, ByteBuffer buffer) {
        ByteBuffer copy = ByteBuffer.allocateDirect(capacity);
        ByteBuffer source = buffer.duplicate();
        source.clear();
        source.limit(Math.min(capacity, source.capacity()));
        copy.put(source);
        copy.clear();
        return copy;
    }

    public static void setByte(byte[] array, int index, byte value) {
        array[index] = value;
    }

    /** Copies length bytes from one native address to another. */
    public static void copyMemory(long srcAddress, long dstAddress, long length) {
        UNSAFE.copyMemory(srcAddress, dstAddress, length);
    }

    public static void copyMemory(Object src, long srcOffset, Object dst, long dstOffset, long length) {
        UNSAFE.copyMemory(src, srcOffset, dst, dstOffset, length);
    }
}
