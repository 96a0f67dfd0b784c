/*
 * Empty abstract subclass of FieldElement that declares no members of its own.
 */
package unnamed;

public abstract class AbstractCodec extends FieldElement {}
