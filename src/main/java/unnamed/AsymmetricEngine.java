/*
 * Contract for a block-level asymmetric engine: configure it with init, then transform one block
 * per processBlock call.
 */
package unnamed;

public interface AsymmetricEngine {
    void init(ParameterSet2 param, boolean forEncryption);

    byte[] processBlock(int inOff, byte[] inBytes) throws MessageException;
}
