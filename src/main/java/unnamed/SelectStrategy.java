package unnamed;

/** Select-strategy argument: SelectStrategy strategy = (SelectStrategy) args[1] in SelectorLoopGroup; its callers use it as a type only. */
public class SelectStrategy {
}
