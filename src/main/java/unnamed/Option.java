package unnamed;

/** The option a stream's recovery context is built with; the app builds it only with DEFAULT. */
public enum Option {
    DEFAULT
}
