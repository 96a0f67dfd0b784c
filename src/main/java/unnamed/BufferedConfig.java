/*
 * Supplies a fixed buffer size of 16384, run through Utils.requirePositiveInt, and passes it with
 * this config to a new IndexedBlock on each getSource call.
 */
package unnamed;

public final class BufferedConfig extends MessageReadConfig {
    public final int bufferSize;

    public BufferedConfig() {
        Utils.requirePositiveInt(16384, "bufferSize");
        this.bufferSize = 16384;
    }

    @Override
    public final BaseController getSource() {
        return new IndexedBlock(this, this.bufferSize);
    }
}
