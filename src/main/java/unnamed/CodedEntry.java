package unnamed;

/**
 * A numeric code with its text.
 */
public final class CodedEntry {
    public final int code;
    public final String text;

    public CodedEntry(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CodedEntry && (((CodedEntry) other).code == this.code) && Objects2.areEqual(((CodedEntry) other).text, this.text);
    }

    @Override
    public int hashCode() {
        return HashUtil.hashString(Integer.hashCode(this.code) * 31, 1, this.text == null ? "" : this.text);
    }

    @Override
    public String toString() {
        return "CodedEntry(code=" + this.code + ", text=" + this.text + ")";
    }
}
