package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns the resources and the table; closing releases both.
 */
public final class LiveTableHandle implements AutoCloseable {
    public final Controller backend;
    public final ResourceSource resources;
    public final EncryptedStore table;
    public final DualHolder closed = new DualHolder(18);
    /** The table's configuration as key requests check it: its roster revision. */
    public final Config config;
    /** How the table's traffic currently travels, once a transport is bound. */
    public volatile TableTransport transport;
    /** The live backend attached to the table, once one is. */
    public volatile LiveTableBackend peer;
    public final LiveStream stream = new LiveStream();
    /** The table's name and the store it binds, as its pumps look them up. */
    public final LiveTableSpec spec;
    /** The revision this handle runs, as the live-table checks read it. */
    public final RecordEntry record;

    public LiveTableHandle(Controller controller, ResourceSource resourceSource, EncryptedStore encryptedStore) {
        this.backend = controller;
        this.resources = resourceSource;
        this.table = encryptedStore;
        this.config = new Config(controller.header.rosterId);
        this.record = new RecordEntry(controller);
        this.spec = new LiveTableSpec(controller.name, java.util.Collections.singletonList(new StoreBinding(this, encryptedStore.id)));
    }

    public static final class Config {
        public final long version;

        public Config(long version) {
            this.version = version;
        }
    }

    @Override
    public final void close() {
        ((AtomicBoolean) this.closed.first).set(false);
        // compareAndSet lets only the first close call release anything, even under concurrent
        // calls.
        if (((AtomicBoolean) this.closed.second).compareAndSet(false, true)) {
            EncryptedStore encryptedStore = this.table;
            try {
                HashUtil.closeAny(this.resources);
            } finally {
                encryptedStore.close();
            }
        }
    }

    public final SecureSessionBundle legacyData() {
        SecureSessionBundle extensions = this.resources.getExtensions();
        if (extensions != null) {
            return extensions;
        }
        // Reached only when the resources expose no extensions.
        ThrowHelpers.throwIllegalState("This explicitly selected table backend has no legacy DATA coordinator");
        return null;
    }

    /** The table's members, each by account id and device epoch; all of them take part. */
    public final java.util.ArrayList members() {
        java.util.ArrayList result = new java.util.ArrayList(backend.members.size());
        for (Object member : backend.members) {
            Entry entry = (Entry) member;
            result.add(new TableMember(entry.accountId, entry.epoch, TableMemberStatus.ACTIVE));
        }
        return result;
    }

    /** isOpen under the name the app session checks it by. */
    public final boolean isValid() {
        return isOpen();
    }

    public final boolean isOpen() {
        return ((AtomicBoolean) this.closed.first).get();
    }

    public final String toString() {
        return "SocialLiveTable(revision=" + this.backend.header.rosterId + ')';
    }
}
