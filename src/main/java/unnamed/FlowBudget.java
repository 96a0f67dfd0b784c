package unnamed;

/**
 * The HPACK decoding limit of a connection (RFC 7541; RFC 9113, section 6.5.2,
 * SETTINGS_MAX_HEADER_LIST_SIZE): the largest header list a header block may decode to.
 */
public final class FlowBudget {
    public final long maxHeaderListSize;

    public FlowBudget(long maxHeaderListSize) {
        if (maxHeaderListSize < 0) {
            throw new IllegalArgumentException("maxHeaderListSize: " + maxHeaderListSize + " (expected: >= 0)");
        }
        this.maxHeaderListSize = maxHeaderListSize;
    }

    /** Applies the limit to a connection's HPACK decoding table. */
    public void applyTo(HeaderTable table) {
        table.maxSize = (int) Math.min(this.maxHeaderListSize, Integer.MAX_VALUE);
    }
}
