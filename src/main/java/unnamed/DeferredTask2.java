/*
 * Deferred task whose mode selects one of four jobs on target, using the stored long as a
 * generation, a time or a size. invoke does the job; decode returns its result and complete
 * discards it.
 */
package unnamed;

import java.util.LinkedHashMap;

import org.draranex.app.DraraNexTavoloActivity;

public final class DeferredTask2 implements Task {
    public final int mode;
    public final Object target;
    public final long value;

    public DeferredTask2(Object target, long value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    /** Runs the decoding this task stands for and returns what it read. */
    public final Object decode() {
        return invoke();
    }

    /** Runs the task for its effect (the release it stands for). */
    public final void complete() {
        invoke();
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                // Clears the pending gifts request only if the activity is still active, value
                // still equals its generation, gifts are loaded and the gifts screen is showing,
                // so a task from an older load does nothing.
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.target;
                if (activity.active && this.value == activity.generation && activity.giftsLoaded && Objects2.areEqual(activity.screen, "gifts")) {
                    activity.giftsRequestPending = false;
                }
                return unit;
            case 1:
                SecureSession2.remainingMillis((SecureSession2) this.target, this.value);
                return unit;
            case 2:
                byte[] bArr = (byte[]) this.target;
                CborLimits cborLimits = RelayWire.DEFAULT_PARAMS;
                LinkedHashMap b = RelayWire.decodeMembership(bArr, new IntInterval(0, 4, 1));
                // Last element of the range 1..2^53-1 with step 1
                long maxValue = 9007199254740991L;
                // With step 1 every remainder below is 0, so maxValue stays 9007199254740991:
                // endRem 0, endMod 0, startRem 0, diffRem 0.
                if (1L < 9007199254740991L) {
                    long endRem = 9007199254740991L % 1L;
                    long endMod = endRem < 0L ? endRem + 1L : endRem;
                    long startRem = 1L % 1L;
                    long diffRem = (endMod - (startRem < 0L ? startRem + 1L : startRem)) % 1L;
                    maxValue = 9007199254740991L - (diffRem < 0L ? diffRem + 1L : diffRem);
                }
                // Key 4 must hold an unsigned CBOR integer expiry that is positive, within the
                // signed range and at most maxValue. It must also lie after value by no more than
                // 1200000; for example, value 1000 accepts expiries 1001 to 1201000. Keys 2 and 3
                // are then decoded with bounds 32,32 and 16,16 into the grant. A non-integer key 4
                // is reported as FORMAT and an out-of-window expiry as VALIDITY; if the report
                // returns, null is returned.
                Object byLongKey = ResourceUtils.getByLongKey(4, b);
                RelayBootstrapGrant grant = null;
                CborUnsigned cborUnsigned = byLongKey instanceof CborUnsigned ? (CborUnsigned) byLongKey : null;
                if (cborUnsigned != null) {
                    long expiry = cborUnsigned.value;
                    Requirements.require(Long.compareUnsigned(expiry, Long.MAX_VALUE) <= 0 && 1L <= expiry && expiry <= maxValue);
                    if (expiry > this.value && expiry - this.value <= 1200000L) {
                        grant = new RelayBootstrapGrant(expiry, ResourceUtils.decodeBlock(32, 32, 1, b, 2),
                                ResourceUtils.decodeBlock(16, 16, 1, b, 3));
                    } else {
                        ErrorReporter.rejectTrust(ErrorKind2.VALIDITY);
                    }
                } else {
                    ErrorReporter.rejectTrust(ErrorKind2.FORMAT);
                }
                return grant;
            default:
                FutureSlot future = (FutureSlot) this.target;
                // Caps bufferSize at 64 before narrowing to int, so a value of 1000 gives 64 and
                // 10 gives 10.
                future.bufferSize = (int) Math.min(64L, this.value);
                return unit;
        }
    }
}
