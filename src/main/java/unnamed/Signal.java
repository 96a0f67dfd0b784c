package unnamed;

/** A control-plane signal delivered to demand listeners (for example a ControlDemandSignal). */
public interface Signal extends LifecycleEvent {
}
