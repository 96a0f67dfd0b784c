/*
 * Empty subclass of StubBase that adds no members.
 */
package unnamed;

public final class ProtocolStub extends StubBase {
}
