package unnamed;

/** The result of a write on a channel. */
public interface WritePromise extends CompletionCheck {
}
