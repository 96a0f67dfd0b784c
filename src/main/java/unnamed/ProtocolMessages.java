package unnamed;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

public final class ProtocolMessages {
	public static ResourceHandle parseMessage(byte[] value) {
		if(value.length != 512) {
			RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
			throw null;
		}
		if(!java.util.Arrays.equals(ByteArrays.slice(value, 0, 8), MESSAGE_TAG)) {
			RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
			throw null;
		}
		final byte kind = value[8];
		final var requestId = Integer.toUnsignedLong(ByteBuffer.wrap(value).getInt(9));
		if(!(1 <= kind && kind < 4) || kind == 1 && requestId == 0L || kind != 1L && requestId != 0L) {
			RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
			throw null;
		}
		final byte[] tag = ByteArrays.slice(value, 13, 45);
		if(kind == 1) {
			return new OpaqueDescriptor(requestId, tag, ByteArrays.slice(value, 45, 77));
		}
		final byte[] cipher = ByteArrays.slice(value, 45, kind == 2 ? 301 : 77);
		final byte[] ephemeral = kind == 3 ? ByteArrays.slice(value, 77, 109) : new byte[0];
		try {
			return new ChannelCloser(new SessionKeys(kind == 2 ? NotificationType.NOTICE : NotificationType.RECEIPT, tag, cipher, ephemeral));
		} finally {
			Arrays.fill(tag, (byte)0);
			Arrays.fill(cipher, (byte)0);
			Arrays.fill(ephemeral, (byte)0);
		}
	}

	public static byte[] buildMessage(final int requestKind, final long requestId, final NotifyHello hello, final byte[] signingSeed, final byte[] requesterPublicKey, final byte[] destinationPublicKey, final byte[] ownerKey, final byte[] certificate, final byte[] firstKey, final byte[] secondKey, final int omittedSegments) {
		// each set bit from 8 to 512 drops the matching byte array argument
		final byte[] acceptedSeed = (omittedSegments & 8) != 0 ? null : signingSeed;
		final byte[] acceptedRequesterPublicKey = (omittedSegments & 16) != 0 ? null : requesterPublicKey;
		final byte[] acceptedDestinationPublicKey = (omittedSegments & 32) != 0 ? null : destinationPublicKey;
		final byte[] acceptedOwnerKey = (omittedSegments & 64) != 0 ? null : ownerKey;
		final byte[] acceptedCertificate = (omittedSegments & 128) != 0 ? null : certificate;
		final byte[] acceptedFirstKey = (omittedSegments & 256) != 0 ? null : firstKey;
		final byte[] acceptedSecondKey = (omittedSegments & 512) != 0 ? null : secondKey;
		if(!(1 <= requestKind && requestKind < 5) || !(1L <= requestId && requestId < 4294967296L)) {
			ErrorReporter.illegalArgument("Failed requirement.");
			return null;
		}
		if((requestKind == 1 || requestKind == 3) && (acceptedOwnerKey == null || acceptedOwnerKey.length != 32)) {
			ErrorReporter.illegalArgument("Failed requirement.");
			return null;
		}
		if(requestKind == 3 && (acceptedCertificate == null || acceptedCertificate.length != 256)) {
			ErrorReporter.illegalArgument("Failed requirement.");
			return null;
		}
		if(requestKind == 4 && (acceptedFirstKey == null || acceptedFirstKey.length != 32 || acceptedSecondKey == null || acceptedSecondKey.length != 32)) {
			ErrorReporter.illegalArgument("Failed requirement.");
			return null;
		}
		if(requestKind != 1 && (acceptedSeed == null || acceptedSeed.length != 32 || acceptedRequesterPublicKey == null || acceptedRequesterPublicKey.length != 32 || acceptedDestinationPublicKey == null || acceptedDestinationPublicKey.length != 32)) {
			ErrorReporter.illegalArgument("Failed requirement.");
			return null;
		}
		final byte[] value = new byte[512];
		RANDOM.nextBytes(value);
		try {
			ByteArrays.copyInto(0, 14, REQUEST_TAG, value);
			value[8] = (byte)requestKind;
			ByteBuffer.wrap(value).putInt(9, (int)requestId);
			Arrays.fill(value, 13, 177, (byte)0);
			if(requestKind == 1 || requestKind == 3) {
				if(acceptedOwnerKey == null) {
					throw new IllegalStateException("Required value was null.");
				}
				ByteArrays.copyInto(177, 12, acceptedOwnerKey, value);
			}
			if(requestKind == 3) {
				if(acceptedCertificate == null) {
					throw new IllegalStateException("Required value was null.");
				}
				ByteArrays.copyInto(209, 12, acceptedCertificate, value);
			}
			if(requestKind == 4) {
				if(acceptedFirstKey == null) {
					throw new IllegalStateException("Required value was null.");
				}
				ByteArrays.copyInto(177, 12, acceptedFirstKey, value);
				if(acceptedSecondKey == null) {
					throw new IllegalStateException("Required value was null.");
				}
				ByteArrays.copyInto(209, 12, acceptedSecondKey, value);
			}
			if(requestKind == 1) {
				return value;
			}
			if(acceptedRequesterPublicKey == null) {
				throw new IllegalStateException("Required value was null.");
			}
			if(acceptedDestinationPublicKey == null) {
				throw new IllegalStateException("Required value was null.");
			}
			ByteArrays.copyInto(13, 12, PacketCrypto.deriveKey(acceptedRequesterPublicKey, acceptedDestinationPublicKey), value);
			ByteArrays.copyInto(45, 12, acceptedRequesterPublicKey, value);
			ByteArrays.copyInto(77, 12, acceptedDestinationPublicKey, value);
			final byte[] version = ByteBuffer.allocate(2).putShort((short)hello.version).array();
			// everything except the signature slot at 113..177 is signed
			final byte[] signedData = ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(PROOF_CONTEXT, version), hello.secret), ByteArrays.slice(value, 0, 113)), ByteArrays.slice(value, 177, 512));
			try {
				final SizedOutputBuffer signer = new SizedOutputBuffer(4);
				if(acceptedSeed == null) {
					throw new IllegalStateException("Required value was null.");
				}
				final SeedHolder signingKey = new SeedHolder(acceptedSeed);
				if((Object)signingKey instanceof PurposeMarker) {
					throw new IllegalArgumentException("params should not be CryptoServicePurpose");
				}
				Providers.ensureInit();
				signer.reset();
				signer.write(signedData, 0, signedData.length);
				final byte[] signature = signer.computeMac(signingKey);
				try {
					ByteArrays.copyInto(113, 12, signature, value);
				} finally {
					Arrays.fill(signature, 0, 64, (byte)0);
				}
			} finally {
				Arrays.fill(signedData, (byte)0);
			}
			return value;
		} catch(final Exception error) {
			Arrays.fill(value, (byte)0);
			throw error;
		}
	}


	public static final byte[] REQUEST_TAG = "DPNOREQ1".getBytes(Charsets.UTF8);
	public static final byte[] MESSAGE_TAG = "DPNOMSG1".getBytes(Charsets.UTF8);
	// The request tag under the name the request builders read it by.
	public static final byte[] DOMAIN_TAG = REQUEST_TAG;
	public static final byte[] PROOF_CONTEXT = "SampleApp/notify/opaque-proof/1\u0000".getBytes(Charsets.UTF8);
	public static final SecureRandom RANDOM = new SecureRandom();
}
