/*
 * On construction, validates the node secret's public key fields through
 * RelayProtocol2.validatePublicKey; the option starts as false.
 */
package unnamed;

public final class TransformInit extends BaseBooleanOption {
    public TransformInit(RecoveryStore2 nodeSecret) {
        super(false);
        PublicKeyShape config = (PublicKeyShape) nodeSecret.backing;
        RelayProtocol2.validatePublicKey(config.protocolVersion, config.curve, (byte[]) nodeSecret.counterSource, (byte[]) nodeSecret.stateV, (byte[]) nodeSecret.stateK);
    }
}
