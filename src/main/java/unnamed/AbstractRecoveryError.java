/*
 * Abstract type over ProtocolUtil that adds no members of its own.
 */
package unnamed;

public abstract class AbstractRecoveryError extends ProtocolUtil {
}
