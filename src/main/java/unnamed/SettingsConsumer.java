package unnamed;

/**
 * An encoder that takes the peer's SETTINGS itself; a decoder without automatic SETTINGS
 * acknowledgement hands them to it.
 */
public interface SettingsConsumer {
}
