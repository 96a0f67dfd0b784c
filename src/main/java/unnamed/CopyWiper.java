package unnamed;

import java.util.Arrays;

/**
 * Release step of a save whose content copy is held by the screen: a result that arrives too late
 * is dropped and the copy is zeroed. The code names the call site that uses it.
 */
public final class CopyWiper implements Transform {
    public final byte[] copy;
    public final int code;

    public CopyWiper(byte[] copy, int code) {
        this.copy = copy;
        this.code = code;
    }

    @Override
    public final Object invoke(Object result) {
        Arrays.fill(this.copy, (byte) 0);
        return Unit.INSTANCE;
    }
}
