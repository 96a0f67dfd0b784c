/*
 * Three publication modes: synchronized, publication, or none at all.
 */
package unnamed;

public enum PublicationMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}
