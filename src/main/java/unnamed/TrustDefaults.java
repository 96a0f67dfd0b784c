package unnamed;

/** The trust policy trusted reads use. */
public final class TrustDefaults {
    public static final TrustPolicy POLICY = TrustPolicy.USABLE_THEN_TRUSTED;

    private TrustDefaults() {
    }
}
