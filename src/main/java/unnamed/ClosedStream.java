package unnamed;

/** What opening a data stream gives when no live connection can carry it: already closed. */
public final class ClosedStream implements AutoCloseable {
    @Override
    public final void close() {
    }
}
