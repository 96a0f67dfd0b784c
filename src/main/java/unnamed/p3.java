package unnamed;

/**
 * The storage a media scan request writes into. ScanRequest only holds it; no caller in the tree
 * reads it through this type.
 */
public interface p3 {
}
