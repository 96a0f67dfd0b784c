package unnamed;

import java.util.Arrays;

/**
 * Releases what a document exchange leaves behind: a document read back after its caller gave up
 * (mode 5) is wiped, together with the copy of the content that was written.
 */
public final class AuditingMediaStore implements Action2 {
    public final byte[] content;
    public final int mode;

    public AuditingMediaStore(byte[] content, int mode) {
        this.content = content;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object value) {
        if (value instanceof byte[]) {
            byte[] late = (byte[]) value;
            Arrays.fill(late, 0, late.length, (byte) 0);
        }
        Arrays.fill(this.content, 0, this.content.length, (byte) 0);
        return Unit.INSTANCE;
    }
}
