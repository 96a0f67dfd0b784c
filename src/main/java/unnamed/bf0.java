package unnamed;

/** Interface implemented by tx0 (event-loop group); its callers use it as a type only. */
public interface bf0 {
}
