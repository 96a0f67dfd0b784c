package unnamed;

/**
 * The content octets of a constructed octet string as one stream, under the name Utils.wrapSource
 * gives it; the reading is ExtractorStream's.
 */
public final class DataSourceWrapper extends ExtractorStream {
    public DataSourceWrapper(DataSource source) {
        super(source);
    }
}
