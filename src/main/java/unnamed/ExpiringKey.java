package unnamed;

/**
 * A relay's notification key for one account: the relay's ingress and notify endpoints under key
 * version {@link #keyVersion}, valid from notBefore (inclusive) to notAfter (exclusive), both in
 * seconds since the epoch. Callers know the account id as keyId and the key version as epoch.
 */
public final class ExpiringKey {
    public final String accountId;
    public final Object scope;
    public final long notBefore;
    public final long notAfter;
    public final int keyVersion;
    public final NotificationReceiveEndpoint ingress;
    public final NotificationReceiveEndpoint notify;
    public final String keyId;
    public final int epoch;
    /** The account id, by which a profile tells its relay groups apart (TableProtocol). */
    public final String value;

    public ExpiringKey(String accountId, Object scope, long notBefore, long notAfter, int keyVersion,
            NotificationReceiveEndpoint ingress, NotificationReceiveEndpoint notify) {
        this.accountId = accountId;
        this.scope = scope;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.keyVersion = keyVersion;
        this.ingress = ingress;
        this.notify = notify;
        this.keyId = accountId;
        this.epoch = keyVersion;
        this.value = accountId;
    }

    /** True at the given second when notBefore &lt;= seconds &lt; notAfter. */
    public final boolean isValidAt(long seconds) {
        return seconds >= this.notBefore && seconds < this.notAfter;
    }

    /**
     * The key as a notification profile stores it: the account id, the validity window, the key
     * version, then the ingress and notify endpoints (address, port, server name, pinned keys,
     * certificate).
     */
    public final byte[] bytes() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeUTF(this.accountId);
            out.writeLong(this.notBefore);
            out.writeLong(this.notAfter);
            out.writeShort(this.keyVersion);
            for (NotificationReceiveEndpoint endpoint : new NotificationReceiveEndpoint[]{this.ingress, this.notify}) {
                out.writeUTF((String) endpoint.primary);
                out.writeShort(endpoint.number);
                out.writeUTF((String) endpoint.secondary);
                java.util.List pins = (java.util.List) endpoint.container;
                out.writeByte(pins.size());
                for (Object pin : pins) {
                    out.write((byte[]) pin);
                }
                byte[] certificate = (byte[]) endpoint.payload;
                out.writeShort(certificate.length);
                out.write(certificate);
            }
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a key that {@link #bytes()} wrote; the endpoints are checked again as they are built. */
    public static ExpiringKey parse(java.nio.ByteBuffer buffer) {
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                    buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining()));
            String accountId = in.readUTF();
            long notBefore = in.readLong();
            long notAfter = in.readLong();
            int keyVersion = in.readUnsignedShort();
            NotificationReceiveEndpoint[] endpoints = new NotificationReceiveEndpoint[2];
            for (int i = 0; i < 2; i++) {
                String address = in.readUTF();
                int port = in.readUnsignedShort();
                String serverName = in.readUTF();
                java.util.ArrayList pins = new java.util.ArrayList();
                for (int count = in.readUnsignedByte(); count > 0; count--) {
                    byte[] pin = new byte[32];
                    in.readFully(pin);
                    pins.add(pin);
                }
                byte[] certificate = new byte[in.readUnsignedShort()];
                in.readFully(certificate);
                endpoints[i] = new NotificationReceiveEndpoint(port, address, serverName, pins, certificate);
            }
            return new ExpiringKey(accountId, accountId, notBefore, notAfter, keyVersion, endpoints[0], endpoints[1]);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Failed requirement.", e);
        }
    }
}
