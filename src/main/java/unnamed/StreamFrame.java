package unnamed;

/** An HTTP/2 stream frame as the frame writers hand it on. */
public interface StreamFrame extends Frame2 {
}
