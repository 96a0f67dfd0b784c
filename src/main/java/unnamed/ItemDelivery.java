package unnamed;

/**
 * Decompiled delivery lambdas picked by mode. Mode 13 stores a received item into the private
 * vault under the object id it came with, as the vault's own putObject does for new items.
 */
public final class ItemDelivery {
    public final int mode;
    public final Object target;

    public ItemDelivery(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public ImageSource2 send(String title, String id, DocumentType kind, byte[] bytes) {
        switch (this.mode) {
            case 13: {
                PrivateVault vault = (PrivateVault) this.target;
                synchronized (vault) {
                    return vault.insertObject(title, kind, bytes, id);
                }
            }
            default:
                throw new IllegalStateException("ItemDelivery mode " + this.mode);
        }
    }
}
