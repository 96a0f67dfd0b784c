/*
 * Performs signing or sets up a stream cipher depending on the integer mode fixed at construction.
 * Any mode other than 0, 1 or 2 falls through to the ByteSequence superclass. In mode 2, transform
 * builds a Signer over a BufferingDigest, keys it with the stored key and the parent's random
 * source, and signs the data. In modes 0 and 1, createCipher wraps a key-initialised engine in a
 * ByteReader, but only when the spec's algorithm id matches the one that mode expects.
 */
package unnamed;

public final class CryptoProvider extends ByteSequence {

	public final int mode;

	public CryptoProvider(DigestParent digestParent2, FlagOption flagOption2, int i) {
		super(digestParent2, flagOption2);
		this.mode = i;
	}

	@Override
	public byte[] transform(SignatureAndHashAlgorithm algorithmParameterSpec, byte[] data) {
		switch (this.mode) {
			case 2: {
				BufferingDigest remoteAttestationVerifier = new BufferingDigest();
				byte[] signature = null;
				Signer signer;
				if (algorithmParameterSpec != null) {
					// A parameter spec is accepted only when its signature is 1 (RSA). Without a spec, the
					// blinded RSA path is used.
					if (algorithmParameterSpec.signature != 1) {
						Checks.failWithValue(algorithmParameterSpec, "Invalid algorithm: ");
						return signature;
					}
					signer = new HashSigner(remoteAttestationVerifier, ByteUtils.encode(algorithmParameterSpec.hash));
				} else {
					signer = new MultiModeCodec(new EngineAdapter(new BlindedRsaEngine()), remoteAttestationVerifier, 7);
				}
				// setState has to run before update, because it supplies the signer's key
				// (this.key) and randomness (the parent's random).
				signer.setState(new SecureRandomSource((FlagOption) this.key, ((DigestParent) this.parent).random), true);
				signer.update(data, 0, data.length);
				try {
					signature = signer.finish();
				} catch (InvalidPublicValue e) {
					ThrowHelpers.report(80, e, null);
				}
				return signature;
			}
			default:
				return super.transform(algorithmParameterSpec, data);
		}
	}

	@Override
	public ByteReader createCipher(SignatureAndHashAlgorithm algorithmParameterSpec) {
		int mode = this.mode;
		ByteReader reader = null;
		Object key = this.key;
		switch (mode) {
			case 0:
				// Mode 0 accepts only id 2055, and mode 1 accepts only id 2056. A null spec takes
				// the failure branch. If failWithValue returns instead of throwing, the reader is
				// still null and null is returned.
				if (algorithmParameterSpec != null && Decoder.algorithmId(algorithmParameterSpec) == 2055) {
					Ed25519StreamSigner ocbBlockCipher = new Ed25519StreamSigner(3);
					ocbBlockCipher.init((FlagOption) key, true);
					reader = new ByteReader(ocbBlockCipher, 1);
				} else {
					Checks.failWithValue(algorithmParameterSpec, "Invalid algorithm: ");
				}
				return reader;
			case 1:
				if (algorithmParameterSpec != null && Decoder.algorithmId(algorithmParameterSpec) == 2056) {
					NotifyState notifyState = new NotifyState(ByteUtils.ALGORITHM);
					notifyState.init((FlagOption) key, true);
					reader = new ByteReader(notifyState, 1);
				} else {
					Checks.failWithValue(algorithmParameterSpec, "Invalid algorithm: ");
				}
				return reader;
			default:
				return super.createCipher(algorithmParameterSpec);
		}
	}
}
