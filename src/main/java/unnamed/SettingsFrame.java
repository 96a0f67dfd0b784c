package unnamed;

/** An HTTP/2 SETTINGS frame with the settings it announces. */
public class SettingsFrame implements Frame2 {
    public final IndexedMap settings;

    public SettingsFrame(IndexedMap settings) {
        Checks2.checkNotNull(settings, "settings");
        this.settings = settings;
    }

    @Override
    public String name() {
        return "SETTINGS";
    }

    @Override
    public String toString() {
        return "SettingsFrame(settings=" + settings + ')';
    }
}
