/*
 * Fixed set of metadata keys, covering orientation, byte segments, error-correction counts,
 * structured-append values and the symbology identifier.
 */
package unnamed;

// Metadata Type
public enum MetadataType {
    OTHER,
    ORIENTATION,
    BYTE_SEGMENTS,
    ERROR_CORRECTION_LEVEL,
    ERRORS_CORRECTED,
    ERASURES_CORRECTED,
    ISSUE_NUMBER,
    SUGGESTED_PRICE,
    POSSIBLE_COUNTRY,
    UPC_EAN_EXTENSION,
    PDF417_EXTRA_METADATA,
    STRUCTURED_APPEND_SEQUENCE,
    STRUCTURED_APPEND_PARITY,
    SYMBOLOGY_IDENTIFIER,
}
