package unnamed;

/**
 * The check on the display name an account is recovered under, the same one the other ways of
 * making an account's record use (PayloadCodec.checkString).
 */
public final class KitIds {
    private KitIds() {
    }

    /** Fails with INVALID_INPUT unless name is a non-blank display name of at most 80 code points. */
    public static void validate(String name) {
        PayloadCodec.checkString(name);
    }
}
