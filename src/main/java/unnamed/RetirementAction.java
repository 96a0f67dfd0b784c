package unnamed;

/**
 * What a retirement does to its epoch: retire it, or cancel a retirement under way.
 */
public enum RetirementAction {
    RETIRE,
    CANCEL
}
