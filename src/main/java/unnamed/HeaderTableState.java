package unnamed;

/**
 * The HPACK encoding state of a connection (RFC 7541, section 4): the dynamic table size the
 * peer allows. The encoder writes every field as a literal without indexing (section 6.2.2), so
 * the table stays empty and needs no size update.
 */
public class HeaderTableState {
    /** SETTINGS_HEADER_TABLE_SIZE, 4096 until the peer's settings say otherwise. */
    public long maxTableSize = 4096L;
}
