/*
 * Builds a new DhKeyPair for the owner on every call. Kind 0 passes 0 as the second argument, and
 * every other kind passes 1.
 */
package unnamed;

public final class ProducerFactory implements PayloadProvider {
    public final int kind;
    public final DigestParent owner;

    public ProducerFactory(DigestParent owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final SecretStorage getPayload() {
        switch (this.kind) {
            case 0:
                DigestParent draraNexDeviceKeyS = this.owner;
                return new DhKeyPair(draraNexDeviceKeyS, 0);
            default:
                DigestParent draraNexDeviceKeyS2 = this.owner;
                return new DhKeyPair(draraNexDeviceKeyS2, 1);
        }
    }
}
