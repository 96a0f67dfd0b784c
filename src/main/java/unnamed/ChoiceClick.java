package unnamed;

/**
 * The event sink a notify router is built with and hands on to the pairing coordinator of each
 * of its lanes.
 */
public interface ChoiceClick {
}
