package unnamed;

/** The future of a write on a session's connection, to which listeners of its outcome are added. */
public interface CallbackPromise extends ResultFuture {
}
