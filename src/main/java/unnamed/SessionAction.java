/*
 * Five action kinds, declared so that OTHER has ordinal 0.
 */
package unnamed;

public enum SessionAction {
    OTHER,
    LOCAL_READ,
    RESUME,
    INVITATION_DOWNLOAD,
    INVITATION_QR
}
