/*
 * BaseController that reports, through getIndex, the fixed index given at construction.
 */
package unnamed;

public final class IndexedBlock extends BaseController {
    public final int index;

    public IndexedBlock(BufferedConfig bufferedConfig, int i) {
        super(bufferedConfig);
        this.index = i;
    }

    @Override
    public final int getIndex() {
        return this.index;
    }
}
