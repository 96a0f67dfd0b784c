package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The relay side of a notification receiver: one key binding per 128-byte relay entry (route
 * key, scope key, encryption key and the sender's verification key, 32 bytes each, the layout
 * NoticeKeyBinding.deriveMaterial writes). derive opens a table-entry notice that arrived under a
 * route key and answers with the receipt the sender checks: SHA-256 of the envelope and the
 * receipt MAC over it.
 */
public final class RelayTransport implements AutoCloseable, TableTransport {
    public final ArrayList bindings = new ArrayList();
    public final SessionKeyDeriver deriver;
    public final Task clock;
    public final Task currentCheck;
    public final DedupLimiter sink;
    public final String label;
    public boolean closed;

    public RelayTransport(List entries, SessionKeyDeriver deriver, Task clock, Task currentCheck, DedupLimiter sink, String label) {
        this.deriver = deriver;
        this.clock = clock;
        this.currentCheck = currentCheck;
        this.sink = sink;
        this.label = label;
        try {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                byte[] entry = (byte[]) it.next();
                if (entry.length != 128) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                byte[] route = ByteArrays.slice(entry, 0, 32);
                byte[] scope = ByteArrays.slice(entry, 32, 64);
                byte[] encryption = ByteArrays.slice(entry, 64, 96);
                byte[] verify = ByteArrays.slice(entry, 96, 128);
                try {
                    this.bindings.add(new NoticeKeyBinding(route, scope, encryption, verify));
                } finally {
                    Arrays.fill(route, (byte) 0);
                    Arrays.fill(scope, (byte) 0);
                    Arrays.fill(encryption, (byte) 0);
                    Arrays.fill(verify, (byte) 0);
                }
            }
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * Opens envelope (256 bytes) with the binding whose route key is routeKey; the envelope must
     * carry sessionKey, the key this receiver handed the relay. Returns null when the transport is
     * closed or no longer current, stillValid fails, or no binding opens the envelope.
     */
    public final synchronized SecretKeyPair derive(byte[] routeKey, byte[] envelope, byte[] sessionKey, long keyEpoch, Task stillValid) throws Exception {
        if (this.closed || envelope.length != 256 || !(Boolean) this.currentCheck.call()) {
            return null;
        }
        for (Object item : this.bindings) {
            NoticeKeyBinding binding = (NoticeKeyBinding) item;
            if (!MessageDigest.isEqual(binding.secrets.get(0), routeKey)) {
                continue;
            }
            if (!(Boolean) stillValid.call()) {
                return null;
            }
            try {
                // Authenticates the envelope: GCM tag, header copy, session key and signature.
                binding.applyTo(new CallbackDispatcher(sessionKey, this.deriver, envelope, 14));
            } catch (Exception notOurs) {
                continue;
            }
            byte[] receipt = (byte[]) binding.applyTo(new CallbackDispatcher(envelope, null, null, 32));
            return new SecretKeyPair(0, MessageDigest.getInstance("SHA-256").digest(envelope), receipt);
        }
        return null;
    }

    @Override
    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        for (Object item : this.bindings) {
            ((NoticeKeyBinding) item).close();
        }
        this.bindings.clear();
    }
}
