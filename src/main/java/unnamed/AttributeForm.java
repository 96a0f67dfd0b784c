package unnamed;

/** A style of X.500 names: how their attribute types are named and their values compared. */
public interface AttributeForm {
    boolean areEqual(AttributeSequence first, AttributeSequence second);
}
