package unnamed;

/** A name that can be described, written as a string and ordered against other names. */
public interface NameElement extends Comparable {
    String describe();

    String asString();
}
