package unnamed;

/** The acknowledgement of a SETTINGS frame; it carries nothing, so one instance serves all. */
public final class SettingsAckFrame implements Frame2 {
    public static final SettingsAckFrame INSTANCE = new SettingsAckFrame();

    private SettingsAckFrame() {
    }

    @Override
    public String name() {
        return "SETTINGS(ACK)";
    }

    @Override
    public String toString() {
        return "SettingsAckFrame";
    }
}
