package unnamed;

/** Un passo del protocollo: tipo di messaggio e lato. */
public enum NegotiationStep {
    OFFER("OFFER", "A"),
    ACCEPT("ACCEPT", "B"),
    /**
     * Both sides send COMMIT; only wireName plus side identifies a step.
     */
    COMMIT_A("COMMIT", "A"),
    COMMIT_B("COMMIT", "B");
    public final String wireName;
    public final String side;
    NegotiationStep(String wireName, String side) {
        this.wireName = wireName;
        this.side = side;
    }
}
