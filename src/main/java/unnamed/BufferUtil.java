/*
 * Holds shared buffer constants: the default allocator, both byte orders, and an empty buffer
 * whose kind depends on whether the allocator prefers direct buffers.
 */
package unnamed;

import java.nio.ByteOrder;

public abstract class BufferUtil
{
	public static final LeakAwareAllocator bufferFactory = LeakAwareAllocator.DEFAULT;
	public static final ByteOrder bigEndian = ByteOrder.BIG_ENDIAN;
	public static final ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;

	public static final AbstractByteBuf emptyBuffer = bufferFactory.preferDirect ?
		bufferFactory.newPooledDirectBuffer(0, 0) :
		bufferFactory.newUnpooledDirectBuffer(0, 0);

	/**
	 * Returns a read-only view that keeps the caller's byte order: a little-endian buffer is
	 * switched to big-endian before wrapping, and the view is then set back to little-endian.
	 */
	public static AbstractByteBuf normalizeOrder(AbstractByteBuf buf)
	{
		if (buf.order() == bigEndian) {
			return new ReadOnlyByteBuf(buf);
		}
		else {
			buf = buf.order(bigEndian);
			return new ReadOnlyByteBuf(buf).order(littleEndian);
		}
	}
}
