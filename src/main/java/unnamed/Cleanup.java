package unnamed;

/** A cleanup step run once its monitor is known to be open. */
public interface Cleanup {
    void run();
}
