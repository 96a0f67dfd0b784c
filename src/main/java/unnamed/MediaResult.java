package unnamed;

/**
 * The outcome of sending a media item: the page metric to show ("3 pagine di 10"), or null when
 * every page is listed or the item has no pages, and the failure of the send, or null when it
 * went through.
 */
public final class MediaResult {
    public final String pageMetric;
    public final Exception failure;

    public MediaResult(String pageMetric, Exception failure) {
        this.pageMetric = pageMetric;
        this.failure = failure;
    }
}
