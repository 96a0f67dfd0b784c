package unnamed;

/** The result of an operation on a channel. */
public interface CompletionCheck extends ResultFuture {
    Channel channel();
}
