package unnamed;

/** A future's completion handed to a two-argument function, under the name some callers use. */
public final class BiConsumerAdapter extends ConsumerAdapter {
    public BiConsumerAdapter(Object target, int kind) {
        super(target, kind);
    }
}
