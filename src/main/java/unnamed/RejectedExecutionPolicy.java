package unnamed;

/** Rejected-execution policy argument: RejectedExecutionPolicy policy = (RejectedExecutionPolicy) args[2] in SelectorLoopGroup; its callers use it as a type only. */
public class RejectedExecutionPolicy {
}
