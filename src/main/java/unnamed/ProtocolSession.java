package unnamed;

/**
 * A protocol session as ProtocolUtil.asErrorResult receives it. That caller reads nothing from it,
 * so the type has no members.
 */
public interface ProtocolSession {
}
