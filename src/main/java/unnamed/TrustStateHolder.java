/*
 * Holds a volatile state whose type depends on the constructor. The no-argument form starts with a
 * DualHolder of secret and per-account refs, which update replaces. The lock form starts with an
 * AppState read by isValidAt, runIfValid and currentExpiry. buildTrustMap turns AccountEntry
 * records into an Eligibility map keyed by account id, narrowing each window to its certificates'
 * validity.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class TrustStateHolder {
	public final Object lock;
	public volatile Object state;
	// The wall clock in seconds that the trust windows (Eligibility validFrom/validUntil) are read against.
	public final Task clock = new NoopSupplier(16);

	public TrustStateHolder() {
		lock = new MonitorToken(26);
		state = new DualHolder(null, Empty2.INSTANCE, 13);
	}

	public TrustStateHolder(final Object lock) {
		this.lock = lock;
		state = new AppState(0L, false);
	}

	public static UnsavedWithdrawalCache buildTrustMap(final List<AccountEntry> accounts) {
		try {
			final int capacity = MapUtil.capacityFor(CollectionUtil.sizeOrDefault(accounts));
			final var trust = new LinkedHashMap<String, Eligibility>(capacity < 16 ? 16 : capacity);
			for(var account : accounts) {
				var notBefore = account.record.notBefore;
				var notAfter = account.record.notAfter;
				for(var encodedCertificate : account.record.certificates) {
					var encoded = encodedCertificate.getPayloadCopy();
					// Empty payloads are skipped and do not narrow the window.
					if(encoded.length == 0) {
						continue;
					}
					final var certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
					// notBefore rounds up to whole seconds, notAfter rounds down
					notBefore = Math.max(notBefore, -Math.floorDiv(-certificate.getNotBefore().getTime(), 1000L));
					// A certificate ending at 1500 ms yields 2, the floored second plus one, and
					// min keeps the tighter of the record and certificate bounds.
					notAfter = Math.min(notAfter, Math.floorDiv(certificate.getNotAfter().getTime(), 1000L) + 1L);
				}
				// An account is marked enabled only if it is enabled and not revoked. A missing
				// signature or certificate leaves that fingerprint null.
				trust.put(account.record.accountId, new Eligibility(account.record.digest, account.enabled && !account.revoked, notBefore, notAfter, account.signature == null ? null : account.signature.fingerprint, account.certificate == null ? null : account.certificate.fingerprint));
			}
			return new UnsavedWithdrawalCache(trust);
		} catch(final Throwable error) {
			// Any failure, including a certificate parse error, leaves through rethrow unchanged
			// and undeclared.
			throw rethrow(error);
		}
	}

	public boolean isValidAt(final long nowSeconds) {
		final AppState current = (AppState)state;
		return current.foreground && current.generation == nowSeconds;
	}

	public void update(final UnsavedWithdrawalCache accounts, final String secret) {
		final DualHolder current = (DualHolder)state;
		final var trusted = new LinkedHashMap<String, LockedRef>(MapUtil.capacityFor(accounts.entries.size()));
		for(var entry : ((Map<String, Eligibility>)accounts.entries).entrySet()) {
			final String hostToken = entry.getKey();
			final var source = entry.getValue();
			LockedRef certificate = (LockedRef)((Map)current.second).get(hostToken);
			// An existing LockedRef is kept only when the secret is unchanged and its Eligibility
			// equals the new one. Accounts missing from the input drop out of the new map.
			if(certificate == null || !Objects.equals(current.first, secret) || !Objects.equals(certificate.source, source)) {
				certificate = new LockedRef(source);
			}
			trusted.put(hostToken, certificate);
		}
		state = new DualHolder(secret, trusted, 13);
	}

	public boolean runIfValid(final long nowSeconds, final Task action) {
		// The check and the action run under the same lock, so no other holder of that lock can
		// interleave between them.
		synchronized(lock) {
			final AppState current = (AppState)state;
			if(!current.foreground || current.generation != nowSeconds) {
				return false;
			}
			action.execute();
			return true;
		}
	}

	public Long currentExpiry() {
		final AppState current = (AppState)state;
		return current.foreground ? current.generation : null;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
