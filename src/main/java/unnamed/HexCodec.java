/*
 * Converts between byte arrays and hex text through the shared HexTable, wrapping any failure in a
 * TypedIllegalStateException with code 1 for decode and 2 for encode.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public abstract class HexCodec {
	public static final HexTable CODEC = new HexTable();
	public static byte[] decode(String text) {
		HexTable c = CODEC;
		try {
			return c.decodeRange(0, text.length(), text);
			
		} catch (Exception x) {
			
			throw new TypedIllegalStateException(1, x, "exception decoding Hex string: " + x.getMessage());
		}
	}
	/**
	 * Emits two digit bytes per input byte, high nibble first, in groups of at most 36 bytes. For
	 * example, len 40 gives groups of 36 and 4 and 80 output bytes. A zero or negative len gives
	 * an empty array.
	 */
	public static byte[] encode(int len, byte[] buf) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			HexTable c = CODEC;
			if (len >= 0) {
				byte[] digits = c.digits;
				byte[] group = new byte[72];
				
				for (int offset = 0; len > 0;) {
					int glen = Math.min(36, len);
					int groupOffset = 0;
					for (int i = offset, e = i + glen; i < e; ++i) {
						int b = buf[i] & 0xFF;
						group[(groupOffset++)] = digits[(b >>> 4)];
						group[(groupOffset++)] = digits[(b & 0xF)];
					}
					out.write(group, 0, groupOffset);
					offset += glen;
					len -= glen;
				}
			}
		} catch (Exception x) {
			TypedIllegalStateException error = new TypedIllegalStateException(2, "exception encoding Hex string: " + x.getMessage());
			error.cause = x;
			
			throw error;
		}
		return out.toByteArray();
	}
}
