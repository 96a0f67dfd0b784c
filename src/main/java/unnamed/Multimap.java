package unnamed;

/** A header multimap: its entries, name to value, in order. */
public interface Multimap extends Iterable<java.util.Map.Entry> {
}
