package unnamed;

/**
 * Why encoding or decoding CBOR failed.
 */
public enum CborError {
    LIMIT_EXCEEDED,
    UNSAFE_INTEGER,
    INVALID_UTF8,
    DUPLICATE_MAP_KEY,
    INVALID_LIMIT,
    TRAILING_BYTES
}
