package unnamed;

/**
 * How a connection's frame reader decodes header blocks: whether header names and values are
 * validated, and the HPACK decoding limit (FlowBudget).
 */
public class FlowControl {
    public final boolean validateHeaders;
    public final boolean validateHeaderValues;
    public final FlowBudget budget;

    public FlowControl(boolean validateHeaders, boolean validateHeaderValues, FlowBudget budget) {
        this.validateHeaders = validateHeaders;
        this.validateHeaderValues = validateHeaderValues;
        this.budget = budget;
    }
}
