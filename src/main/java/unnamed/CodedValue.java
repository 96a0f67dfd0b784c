package unnamed;

/**
 * A numeric code with its text.
 */
public final class CodedValue {
    public final int code;
    public final String text;

    public CodedValue(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CodedValue && (((CodedValue) other).code == this.code) && Objects2.areEqual(((CodedValue) other).text, this.text);
    }

    @Override
    public int hashCode() {
        return HashUtil.hashString(Integer.hashCode(this.code) * 31, 1, this.text == null ? "" : this.text);
    }

    @Override
    public String toString() {
        return "CodedValue(code=" + this.code + ", text=" + this.text + ")";
    }
}
