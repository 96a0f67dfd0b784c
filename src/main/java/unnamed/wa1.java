package unnamed;

/** Rejected-execution policy argument: wa1 policy = (wa1) args[2] in SelectorLoopGroup; its callers use it as a type only. */
public class wa1 {
}
