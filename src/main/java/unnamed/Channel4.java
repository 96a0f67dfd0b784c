package unnamed;

/** The context of one handler in a channel's pipeline, as the handlers receive it (a Connection3). */
public interface Channel4 extends HandlerContext {
}
