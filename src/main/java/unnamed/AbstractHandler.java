/*
 * Empty abstract subclass of Asn1Encodable that declares no members of its own.
 */
package unnamed;

public abstract class AbstractHandler extends Asn1Encodable {}
