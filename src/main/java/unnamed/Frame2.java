package unnamed;

/** An HTTP/2 frame that belongs to a stream; name is the frame's kind. */
public interface Frame2 {
    String name();
}
