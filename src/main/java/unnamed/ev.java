package unnamed;

/** Select-strategy argument: ev strategy = (ev) args[1] in SelectorLoopGroup; its callers use it as a type only. */
public class ev {
}
