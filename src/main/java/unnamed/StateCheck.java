package unnamed;

/** A check that answers Boolean.TRUE while some state still holds. */
public interface StateCheck extends Task {
}
