package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.draranex.app.DraraNexApplication;

/**
 * Builds the people rows of the meeting screen from a directory: each preview origin, under the
 * label the contacts store holds for its id when there is one. Closed once the rows are read.
 */
public final class RowLoader implements AutoCloseable {
    public final DraraNexApplication app;
    public final ContactStore contacts;
    public final KeySource keys;
    private boolean closed;

    public RowLoader(DraraNexApplication app, ContactStore contacts, KeySource keys) {
        this.app = app;
        this.contacts = contacts;
        this.keys = keys;
    }

    public final ArrayList load(Directory directory) {
        if (closed) {
            throw new IllegalStateException("Check failed.");
        }
        ArrayList rows = new ArrayList();
        for (PreviewOrigin origin : directory.entries()) {
            byte[] stored = origin.id != null ? contacts.store.get("label-".concat(origin.id)) : null;
            String label = stored != null ? new String(stored, StandardCharsets.UTF_8) : origin.label;
            rows.add(new PreviewOrigin(origin.id, origin.originId, label, origin.confirmed, origin.revoked, origin.serial,
                    origin.signature));
        }
        return rows;
    }

    @Override
    public final void close() {
        closed = true;
    }
}
