package unnamed;

/**
 * The gate a secure channel is opened through: invoke answers whether it is still open.
 */
public interface AccessCheck extends Task {
}
