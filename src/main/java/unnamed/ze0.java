package unnamed;

/** Second interface implemented by tx0 (see bf0); its callers use it as a type only. */
public interface ze0 {
}
