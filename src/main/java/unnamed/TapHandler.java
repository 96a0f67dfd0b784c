package unnamed;

/** Decides whether a tap goes through; a guard swallows repeats, the default lets every tap pass. */
public interface TapHandler {
    boolean allow();
}
