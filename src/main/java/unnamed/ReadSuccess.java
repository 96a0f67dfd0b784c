package unnamed;

/** A document read that succeeded: the prepared bytes, handed out once and wiped after use. */
public final class ReadSuccess {
    public final PreparedDocument document;

    public ReadSuccess(PreparedDocument document) {
        this.document = document;
    }
}
