package unnamed;

/** One entry of an extension list: its type and its body. */
public final class ExtensionEntry {
    public final short type;
    public final byte[] body;

    public ExtensionEntry(short type, byte[] body) {
        this.type = type;
        this.body = body;
    }
}
