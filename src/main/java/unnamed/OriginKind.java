/*
 * Five origin values: none, user, security, replaced and legacy unknown.
 */
package unnamed;

public enum OriginKind {
    NONE,
    USER,
    SECURITY,
    REPLACED,
    LEGACY_UNKNOWN
}
