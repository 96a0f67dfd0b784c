package unnamed;

import java.util.LinkedHashMap;

/** Checks of what a relay answers on the membership paths. */
public final class Encoding {
    private Encoding() {
    }

    /**
     * The invitation capabilities a relay reports come in its membership envelope (fields 0 and 1);
     * nothing in the tree gives their body, so the plainest check is used: field 2 must name the
     * account they were asked for. Anything else fails as TRUST.
     */
    public static void verifyCapabilities(String accountId, byte[] body) {
        LinkedHashMap fields = RelayWire.decodeMembership(body, new IntInterval(0, 2, 1));
        if (!Preconditions.requireText(fields, 2).equals(accountId)) {
            ErrorReporter.fail(ErrorKind2.TRUST);
        }
    }
}
