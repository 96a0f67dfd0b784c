package unnamed;

/**
 * A proof-of-possession control as parsed: the control itself, the keys a challenge and a
 * response are checked with, and the generation (null for version 1 payloads).
 */
public final class ExchangeControl {
    public final ControlEnvelope control;
    public final BindingKeys challengeKeys;
    public final BindingKeys responseKeys;
    public final Long generation;

    public ExchangeControl(ControlEnvelope control, BindingKeys challengeKeys, BindingKeys responseKeys, Long generation) {
        this.control = control;
        this.challengeKeys = challengeKeys;
        this.responseKeys = responseKeys;
        this.generation = generation;
    }
}
