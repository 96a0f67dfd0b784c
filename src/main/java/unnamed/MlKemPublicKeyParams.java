package unnamed;

/** An ML-KEM parameter set (FIPS 203): its name, module rank k and NIST security category. */
public final class MlKemPublicKeyParams {
    public static final MlKemPublicKeyParams ML_KEM_512 = new MlKemPublicKeyParams("ML-KEM-512", 2, 1);
    public static final MlKemPublicKeyParams ML_KEM_768 = new MlKemPublicKeyParams("ML-KEM-768", 3, 3);
    public static final MlKemPublicKeyParams ML_KEM_1024 = new MlKemPublicKeyParams("ML-KEM-1024", 4, 5);

    public final String name;
    public final int rank;
    public final int level;

    private MlKemPublicKeyParams(String name, int rank, int level) {
        this.name = name;
        this.rank = rank;
        this.level = level;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
