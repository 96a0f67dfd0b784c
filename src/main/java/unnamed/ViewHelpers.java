package unnamed;

import java.util.ArrayList;

/** Builders of the records the app sends to a relay. */
public final class ViewHelpers {
    private ViewHelpers() {
    }

    /**
     * A request record of the given kind as an integer-keyed CBOR map: key 0 holds the kind and keys
     * 1 to 8 the fields in order. A field whose bit (1 << its key) is set in defaults, or that is
     * null, is left out.
     */
    public static CborMap createRecord(int kind, byte[] field1, byte[] field2, byte[] field3, byte[] field4, byte[] field5,
            byte[] field6, byte[] field7, byte[] field8, int defaults) {
        byte[][] fields = {field1, field2, field3, field4, field5, field6, field7, field8};
        ArrayList entries = new ArrayList();
        entries.add(new ValuePair(0, CborValues.ofLong(kind)));
        for (int key = 1; key <= fields.length; key++) {
            byte[] value = fields[key - 1];
            if ((defaults & (1 << key)) == 0 && value != null) {
                entries.add(new ValuePair(key, new CborByteString(value.clone())));
            }
        }
        return new CborMap(entries);
    }
}
