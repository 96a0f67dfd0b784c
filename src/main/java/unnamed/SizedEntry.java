package unnamed;

/** An entry of a byte-bounded ring buffer, which counts its size. */
public interface SizedEntry {
    int size();
}
