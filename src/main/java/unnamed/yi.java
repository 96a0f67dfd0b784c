package unnamed;

/** The handler context of a stream channel's parent, through which the stream's frames go (n1). */
public interface yi {
}
