package unnamed;

public final class ExchangeContext implements LiveRuntime {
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
	// State of a live recovery exchange advanced by InboxSession's maintenance run.
	public String originId;
	public String contextId;
	public boolean isProposer;
	public ReviewPair review;
	public RecoveryLiveSave snapshot;
	public boolean confirmed;
	public RecoveryPossessionStarted possession;
	public long issuedAt;
	public long issueCount;
	public ByteSequence challengeKey;
	public byte[] challenge;
	/** The request this exchange answers, once it has arrived. */
	public ExchangeRequest request;
	/** The exchange certificate of the delivery state last made for this exchange. */
	public CertificateBase certificate;

	public ExchangeContext(String path, boolean isPrivate, String label, SessionKeyHolder session, RecoverySupervisor keySource) {
		this.name = path;
		this.isPrivate = isPrivate;
		this.label = label;
		this.session = session;
		this.keySource = keySource;
	}

	@Override
	public final CertificateBase connectionContext() {
		return certificate;
	}

	/** The request this exchange answers; it must have arrived. */
	public final ExchangeRequest request() {
		ExchangeRequest current = request;
		if (current == null) {
			Failures.fail("Required value was null.");
		}
		return current;
	}

	/** The channel this exchange's challenges go out on: its origin id. */
	public final String channelId() {
		return originId;
	}

	/** A live exchange, as the inbox sweeper builds it for one origin. */
	public ExchangeContext(String originId, boolean isProposer, String contextId, ReviewPair review) {
		this(originId, isProposer, contextId, null, null);
		this.originId = originId;
		this.isProposer = isProposer;
		this.contextId = contextId;
		this.review = review;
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
		return isPrivate ? ((RecoveryReturnProposal)session.target).grantEntry.grant().key :
						   ((RecoveryReturnProposal)session.target).quinary.key;
	}
}
