/*
 * Removes one stored entry, identified by a key and a position, then has the controller handle
 * deliveries. Mode 0 hands the removal to the session. Any other mode takes the entry's bytes out
 * of the table store and overwrites them with zeros. That work runs under the session lock and
 * inside a mutation bracket, so the hooks, counters and failure handling stay in step.
 */
package unnamed;

public final class ZeroizeStorageTask implements Task {
    /**
     * 0 selects plain removal; every other value selects the zeroing path.
     */
    public final int mode;
    public final TableController storage;
    public final String key;
    public final long position;

    public ZeroizeStorageTask(TableController storage, String key, long position, int mode) {
        this.mode = mode;
        this.storage = storage;
        this.key = key;
        this.position = position;
    }

    @Override
    public final Object execute() {
        switch (mode) {
            case 0:
                TableController s = storage;
                String k0 = key;
                long p0 = position;
                s.requireSession().removeEntry(p0, k0);
                s.handleDeliveries();
                return Unit.INSTANCE;
            default:
                TableController s2 = storage;
                String k2 = key;
                long p2 = position;
                AutoCloseable slice;
                AppSession session = s2.requireSession();
                // session.lock serialises this mutation with others on the same session. The store
                // is also locked on the engine while the entry is taken.
                synchronized (session.lock) {
                    // Depth above 0 means an enclosing mutation is already open, so the entry is
                    // zeroed without opening another bracket or bumping the counters.
                    if (session.mutationDepth > 0) {
                        try {
                            SocialTableManager engine = session.tableManager;
                            byte[] buffer;
                            synchronized (engine) {
                                buffer = engine.tableStore.takeEntry(p2, k2);
                            }
                            // The taken bytes are overwritten in place, so the removed data does
                            // not stay in the returned array.
                            java.util.Arrays.fill(buffer, 0, buffer.length, (byte) 0);
                            session.afterMutation();
                        } catch (Exception e) {
                            // Only UNCERTAIN and STORAGE failures mark the store as failed; the
                            // exception is rethrown either way.
                            if (e instanceof StorageException
                                    && ByteArrays.asList(new StorageStatus[]{StorageStatus.UNCERTAIN, StorageStatus.STORAGE})
                                            .contains(((StorageException) e).reason)) {
                                session.onStoreFailure();
                            }
                            throw e;
                        }
                    } else {
                        NotificationExport handle = session.notificationExport;
                        slice = null;
                        if (handle != null) {
                            // An optional hook runs before the outermost mutation and returns a
                            // resource. That resource is closed quietly once the mutation ends,
                            // including on failure.
                            slice = (AutoCloseable) handle.beforeMutation.execute();
                        }

                        // Depth is raised before the work and lowered in finally, so nested calls
                        // made inside see a depth above 0. mutationCount only increases.
                        session.mutationDepth++;
                        session.mutationCount.incrementAndGet();
                        try {
                            SocialTableManager engine2 = session.tableManager;
                            byte[] buffer2;
                            synchronized (engine2) {
                                buffer2 = engine2.tableStore.takeEntry(p2, k2);
                            }
                            java.util.Arrays.fill(buffer2, 0, buffer2.length, (byte) 0);
                            session.afterMutation();
                        } catch (Exception e2) {
                            if (e2 instanceof StorageException
                                    && ByteArrays.asList(new StorageStatus[]{StorageStatus.UNCERTAIN, StorageStatus.STORAGE})
                                            .contains(((StorageException) e2).reason)) {
                                session.onStoreFailure();
                            }
                            throw e2;
                        } finally {
                            session.mutationDepth--;
                            if (slice != null) {
                                HashUtil.closeQuietly(slice);
                            }
                        }
                    }
                    // Reached on both paths once the entry has been removed; an exception skips
                    // it.
                    session.finishMutation();
                }
                // Deliveries are handled after the session lock has been released.
                s2.handleDeliveries();
                return Unit.INSTANCE;
        }
    }
}
