package unnamed;

/** A resource the relays screen holds open and closes when it goes away; closing throws nothing. */
public interface CloseableHandle extends AutoCloseable {
    @Override
    void close();
}
