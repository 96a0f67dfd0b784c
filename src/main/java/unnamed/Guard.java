package unnamed;

/**
 * A condition that a running operation checks again at each step; holds() gives Boolean.TRUE while
 * the operation may go on.
 */
public interface Guard {
    Object holds();
}
