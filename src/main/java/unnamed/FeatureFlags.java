/*
 * Creates eighteen shared instances at class load. Six of them pass true (flag10 to flag12 and
 * flag16 to flag18), and the other twelve pass false. The constructor builds one of two sets of
 * digest objects and keeps none of them, so every instance carries no state. The boolean only
 * decides which setup work runs when the class is first loaded.
 */
package unnamed;

public final class FeatureFlags implements CipherParameters {

    public static final FeatureFlags flag9;

    public static final FeatureFlags flag10;

    public static final FeatureFlags flag11;

    public static final FeatureFlags flag12;

    public static final FeatureFlags flag13;

    public static final FeatureFlags flag14;

    public static final FeatureFlags flag15;

    public static final FeatureFlags flag16;

    public static final FeatureFlags flag17;

    public static final FeatureFlags flag18;

    public static final FeatureFlags flag1;

    public static final FeatureFlags flag2;

    public static final FeatureFlags flag3;

    public static final FeatureFlags flag4;

    public static final FeatureFlags flag5;

    public static final FeatureFlags flag6;

    public static final FeatureFlags flag7;

    public static final FeatureFlags flag8;

    static {
        // Assignment runs from flag1 to flag18, which is a different order from the declarations
        // above. Each final field is set exactly once here.
        FeatureFlags featureFlags = new FeatureFlags(false);
        flag1 = featureFlags;
        FeatureFlags featureFlags2 = new FeatureFlags(false);
        flag2 = featureFlags2;
        FeatureFlags featureFlags3 = new FeatureFlags(false);
        flag3 = featureFlags3;
        FeatureFlags featureFlags4 = new FeatureFlags(false);
        flag4 = featureFlags4;
        FeatureFlags featureFlags5 = new FeatureFlags(false);
        flag5 = featureFlags5;
        FeatureFlags featureFlags6 = new FeatureFlags(false);
        flag6 = featureFlags6;
        FeatureFlags featureFlags7 = new FeatureFlags(false);
        flag7 = featureFlags7;
        FeatureFlags featureFlags8 = new FeatureFlags(false);
        flag8 = featureFlags8;
        FeatureFlags featureFlags9 = new FeatureFlags(false);
        flag9 = featureFlags9;
        // This is the first of the instances that take the true branch.
        FeatureFlags featureFlags10 = new FeatureFlags(true);
        flag10 = featureFlags10;
        FeatureFlags featureFlags11 = new FeatureFlags(true);
        flag11 = featureFlags11;
        FeatureFlags featureFlags12 = new FeatureFlags(true);
        flag12 = featureFlags12;
        FeatureFlags featureFlags13 = new FeatureFlags(false);
        flag13 = featureFlags13;
        FeatureFlags featureFlags14 = new FeatureFlags(false);
        flag14 = featureFlags14;
        FeatureFlags featureFlags15 = new FeatureFlags(false);
        flag15 = featureFlags15;
        FeatureFlags featureFlags16 = new FeatureFlags(true);
        flag16 = featureFlags16;
        FeatureFlags featureFlags17 = new FeatureFlags(true);
        flag17 = featureFlags17;
        FeatureFlags featureFlags18 = new FeatureFlags(true);
        flag18 = featureFlags18;
    }

    public FeatureFlags(boolean useAlternate) {
        // The true branch builds SHA-256 and SHA-512 digests and calls EngineSetup.prepare. It
        // then returns early, so the false branch's digests are not built as well.
        if (useAlternate) {
            new Sha256Digest();
            new Sha512Digest();
            EngineSetup.prepare();
            return;
        }
        // The false branch builds a SHAKE128 digest and SHA3 digests with 256-bit and 512-bit
        // output.
        new ShakeDigest(128);
        new Sha3Digest(256);
        new Sha3Digest(512);
    }
}
