package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The steps a meeting directory (IndexHost) measures while it opens and reads: 0 reads the id of
 * the account it belongs to, 1 opens its encrypted store, 2 loads the account's contact pins by
 * account name, 3 derives the binding its records are tied to, and 4 tells the store whether
 * the directory may still use its key; 5 is binding(), the binding as one array; 6 waits
 * for the shared directory lock, which close() releases.
 */
public final class IndexHostTask implements Task {
    public final IndexHost host;
    public final int mode;

    public IndexHostTask(IndexHost host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        IndexHost host = this.host;
        switch (this.mode) {
            case 0: {
                ExistingAccount account = host.store.getCurrent();
                return account != null ? account.accountId : null;
            }
            case 1: {
                // Like the record vault's, the file name holds no raw account id: a fixed prefix
                // and the first 24 hex digits of its digest.
                String storeId = "dpmidx_".concat(StringUtils.take(24,
                        Utils.toHex(ProtocolCodecs.digest(ProtocolCodecs.toBytes(host.authority)))));
                return new Store(new EncryptedStore(host.context, storeId, host.authority,
                        new IndexHostTask(host, 4), 256, 0, false, 224));
            }
            case 2: {
                SecretBundle secrets = host.guard.secrets;
                Map pins;
                synchronized (secrets) {
                    host.guard.checkNotStale();
                    pins = new LinkedHashMap((Map) secrets.extra);
                }
                return pins;
            }
            case 3: {
                // Records are bound to the account's authority: the SHA-256 of its descriptor
                // followed by its current device certificate, 32 bytes as the records store it.
                ValuePair authority = host.guard.snapshot();
                byte[] descriptor = (byte[]) authority.first;
                byte[] certificate = (byte[]) authority.second;
                try {
                    return new ValuePair(ProtocolCodecs.sha256Of(descriptor, certificate), new byte[0]);
                } finally {
                    java.util.Arrays.fill(descriptor, (byte) 0);
                    java.util.Arrays.fill(certificate, (byte) 0);
                }
            }
            case 4:
                return !host.closed && host.guard.isOpen();
            case 5:
                return host.getBinding();
            case 6:
                // The gate wait: the directory lock is taken here and held until close().
                IndexHost.lock.lock();
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("IndexHostTask mode " + this.mode);
        }
    }
}
