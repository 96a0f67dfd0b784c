package unnamed;

/**
 * A read-only table of cells in two arrays, keys and values side by side in each (key at an even
 * index, its value after it); EntryIterator walks slots, then emptySlots.
 */
public final class Table {
    public final Cell[] slots;
    public final Cell[] emptySlots;

    public Table(Cell[] slots, Cell[] emptySlots) {
        this.slots = slots;
        this.emptySlots = emptySlots;
    }
}
