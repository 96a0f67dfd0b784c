package unnamed;

/** One object card shown on the table together with the pile of notes drawn over it. */
public final class TableEntry {
    public final TableCard card;
    public final NotePileView notePile;

    public TableEntry(TableCard card, NotePileView notePile) {
        this.card = card;
        this.notePile = notePile;
    }
}
