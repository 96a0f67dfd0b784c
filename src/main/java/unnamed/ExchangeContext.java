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
		return isPrivate ? (RecoveryDeviceEpochCertificate) ((RecoveryReturnProposal)session.target).secondary.popCertificate :
						   (RecoveryDeviceEpochCertificate) ((RecoveryReturnProposal)session.target).secondary.exchangeCertificate;
	}
	
	/**
	 * Same choice as recoveryKey, made between the pop and exchange accounts.
	 */
	public final byte[] secret() {
		return isPrivate ? ((RecoveryAccountDescriptor) ((RecoveryReturnProposal)session.target).secondary.popAccount).keyOne.getBytes() :
						   ((RecoveryAccountDescriptor) ((RecoveryReturnProposal)session.target).secondary.exchangeAccount).keyOne.getBytes();
	}
	
	/**
	 * The private side reads the current primary key, and the other side reads quinary.
	 */
	public final RecoveryStore2 publicKey() {
		return isPrivate ? ((RecoveryReturnProposal)session.target).primary.current().key :
						   ((RecoveryReturnProposal)session.target).quinary.key;
	}
}
