package unnamed;

/** One request sent over a control channel, known by its label. */
public final class ControlRequest {
    public final String label;

    public ControlRequest(String label) {
        this.label = label;
    }
}
