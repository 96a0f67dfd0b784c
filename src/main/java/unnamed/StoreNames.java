package unnamed;

import java.nio.charset.StandardCharsets;

/** Names of the encrypted stores kept for profiles. */
public final class StoreNames {
    private StoreNames() {
    }

    /** The store id of the profile [alias]: "profile_" and 32 hex digits of the alias's SHA-256. */
    public static String derive(String alias) {
        return "profile_" + PayloadCodec.encodeToString(PayloadCodec.sha256(alias.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
    }
}
