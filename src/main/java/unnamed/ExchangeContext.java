package unnamed;

public final class ExchangeContext {
	public final String name;
	public final boolean isPrivate;
	public final String label;
	public final SessionKeyHolder session;
	public final RecoverySupervisor keySource;
	public boolean used;
	public SessionHandle keyMaterial;
	public byte[] secretBytes;
	public RecoveryReviewHandle cipherState;
	public long counter;
	public long expiry;

	public ExchangeContext(String path, boolean isPrivate, String label, SessionKeyHolder session, RecoverySupervisor keySource) {
		this.name = path;
		this.isPrivate = isPrivate;
		this.label = label;
		this.session = session;
		this.keySource = keySource;
	}
	
	/**
	 * isPrivate picks the proof-of-possession certificate. Otherwise the exchange certificate of
	 * the same payload is used.
	 */
	public final RecoveryDeviceEpochCertificate recoveryKey() {
		return isPrivate ? (RecoveryDeviceEpochCertificate) ((ParsedRecord)session.payload).secondary.popCertificate :
						   (RecoveryDeviceEpochCertificate) ((ParsedRecord)session.payload).secondary.exchangeCertificate;
	}
	
	/**
	 * Same choice as recoveryKey, made between the pop and exchange accounts.
	 */
	public final byte[] secret() {
		return isPrivate ? ((RecoveryAccountDescriptor) ((ParsedRecord)session.payload).secondary.popAccount).keyOne.toByteArray() :
						   ((RecoveryAccountDescriptor) ((ParsedRecord)session.payload).secondary.exchangeAccount).keyOne.toByteArray();
	}
	
	/**
	 * The private side reads the current primary key, and the other side reads quinary.
	 */
	public final RecoveryStore2 publicKey() {
		return isPrivate ? ((ParsedRecord)session.payload).primary.current().key :
						   ((ParsedRecord)session.payload).quinary.key;
	}
}
