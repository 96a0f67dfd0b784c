package unnamed;

/**
 * The codec a channel is copied with (Channel.copyWith), as a channel context holds it. The
 * channels here make no copies, so it carries no behaviour of its own.
 */
public class Codec {
}
