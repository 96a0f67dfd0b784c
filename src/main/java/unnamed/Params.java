package unnamed;

import java.text.Normalizer;

/**
 * A parameter text built by appending parts: append adds text, normalize gives the NFC form.
 */
public final class Params {
    private final StringBuilder text;

    public Params(String initial) {
        this.text = new StringBuilder(initial);
    }

    public Params append(String part) {
        this.text.append(part);
        return this;
    }

    public Params normalize() {
        return new Params(Normalizer.normalize(this.text, Normalizer.Form.NFC));
    }

    @Override
    public String toString() {
        return this.text.toString();
    }
}
