package unnamed;

/**
 * An SLH-DSA parameter set: its name, the engine its keys and signatures are computed with, and
 * its pre-hash digest (0 for "pure" SLH-DSA). engine, config and factory name the same provider.
 */
public final class SlhDsaParameters {
    /** Makes the engine of a parameter set and tells its security parameter n in bytes. */
    public interface EngineProvider {
        int size();

        SphincsParams create();
    }

    public final String name;
    public final EngineProvider engine;
    public final EngineProvider config;
    public final EngineProvider factory;
    public final int type;
    public final int preHashMode;

    public SlhDsaParameters(String name, EngineProvider engine, int type, int preHashMode) {
        this.name = name;
        this.engine = engine;
        this.config = engine;
        this.factory = engine;
        this.type = type;
        this.preHashMode = preHashMode;
    }

    public String getName() {
        return this.name;
    }
}
