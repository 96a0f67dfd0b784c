package unnamed;

/**
 * What a relay request lease is taken for: a screen in the foreground, or account recovery.
 */
public enum SessionMode {
    FOREGROUND,
    RECOVERY
}
