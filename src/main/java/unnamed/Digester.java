package unnamed;

import java.util.Locale;

/**
 * Per-byte formatter of the digest and key identifiers: each byte as two lowercase hex digits.
 * Mode 8 is the probe-report sink of the clock probe, which keeps nothing.
 */
public final class Digester implements Transform, Action2 {
    public final int mode;

    public Digester(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object value) {
        if (mode == 8) {
            return kotlin.Unit.INSTANCE;
        }
        return String.format(Locale.ROOT, "%02x", ((Number) value).intValue() & 0xff);
    }

    @Override
    public Object accept(Object value) {
        return invoke(value);
    }

    @Override
    public Object apply(Object value) {
        return invoke(value);
    }

    @Override
    public Object dispatch(Object value) {
        return invoke(value);
    }

    @Override
    public Object handle(Object value) {
        return invoke(value);
    }

    @Override
    public Object transform(Object value) {
        return invoke(value);
    }

    @Override
    public Object deliver(Object value) {
        return invoke(value);
    }
}
