/*
 * Builds a table that maps each SSLEngineResult.HandshakeStatus ordinal to a fixed case number
 * from 1 to 5, so a switch can branch on stable numbers.
 */
package unnamed;

import javax.net.ssl.SSLEngineResult;

/** Switch indices for {@link SSLEngineResult.HandshakeStatus}. */
public abstract class HandshakeStatusMap {
    public static final int[] $SwitchMap$javax$net$ssl$SSLEngineResult$HandshakeStatus;

    static {
        // The array is sized from the runtime enum, so any constant not assigned below keeps the
        // value 0.
        int[] map = new int[SSLEngineResult.HandshakeStatus.values().length];
        // Each assignment has its own try, so a constant missing at run time leaves its slot at 0
        // and the remaining assignments still run.
        try {
            map[SSLEngineResult.HandshakeStatus.NEED_TASK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[SSLEngineResult.HandshakeStatus.NEED_WRAP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[SSLEngineResult.HandshakeStatus.NEED_UNWRAP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[SSLEngineResult.HandshakeStatus.FINISHED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$javax$net$ssl$SSLEngineResult$HandshakeStatus = map;
    }
}
