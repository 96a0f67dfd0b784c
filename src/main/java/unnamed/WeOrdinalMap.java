/*
 * Maps an ErrorCode3 ordinal to a case number from 1 to 6 for use in switches.
 */
package unnamed;

/**
 * Ordinal lookup table used for switches over {@link ErrorCode3}.
 */
public abstract class WeOrdinalMap {
	public static final int[] $SwitchMap$unnamed$ErrorCode3;

	static {
		// Ordinals not listed here keep 0. For example, ordinal 4 gives case 1 and ordinal 9 gives
		// case 6.
		int[] ordinals = new int[ErrorCode3.values().length];
		try {
			ordinals[4] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			ordinals[6] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			ordinals[5] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			ordinals[3] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			ordinals[2] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			ordinals[9] = 6;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$unnamed$ErrorCode3 = ordinals;
	}
}
