package unnamed;

/** The handler context of a stream channel's parent, through which the stream's frames go (StreamHandlerContext). */
public interface ParentHandlerContext {
}
