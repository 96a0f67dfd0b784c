package unnamed;

/**
 * An event on a relay control session (a quiet request or its abort).
 */
public interface ControlEvent {
}
