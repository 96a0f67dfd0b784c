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
    /** The account id as the seat's key hash text (TableProtocol writes it per seat). */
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

    /** The key hash as bytes: the UTF-8 encoding of value, as written into a seat record. */
    public final byte[] bytes() {
        return this.value == null ? null : this.value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
