package unnamed;

/** One key or value of a Table. */
public final class Cell {
    public final Object value;

    public Cell(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
