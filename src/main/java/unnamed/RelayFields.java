package unnamed;

import java.util.Map;

/**
 * Field readers for relay messages decoded into integer-keyed maps.
 */
public final class RelayFields {
    private RelayFields() {
    }

    /** The text at the integer key; anything else is a FORMAT error. */
    public static String text(Map fields, int key) {
        Object item = fields.get(new CborKey(key));
        if (!(item instanceof CborText)) {
            ErrorReporter.report(ErrorKind2.FORMAT);
            return null;
        }
        return ((CborText) item).value;
    }
}
