package unnamed;

/** Object identifiers of the ANSI X9.62 field types and characteristic-two bases. */
public interface ParamFlags {
    /** prime-field */
    ObjectIdentifier COORDINATE_FORMAT = new ObjectIdentifier("1.2.840.10045.1.1");
    /** characteristic-two-field */
    ObjectIdentifier ALTERNATE_COORDINATE_FORMAT = new ObjectIdentifier("1.2.840.10045.1.2");
    /** characteristic-two-field, as the field identifier of a binary field */
    ObjectIdentifier TYPE_ID = ALTERNATE_COORDINATE_FORMAT;
    /** tpBasis: a trinomial reduction polynomial */
    ObjectIdentifier SINGLE_PARAM_ID = new ObjectIdentifier("1.2.840.10045.1.2.3.2");
    /** ppBasis: a pentanomial reduction polynomial */
    ObjectIdentifier TRIPLE_PARAM_ID = new ObjectIdentifier("1.2.840.10045.1.2.3.3");
}
