/*
 * Parses a CBOR-encoded recovery-supervisor bundle into a SupervisorState and rejects anything
 * malformed with RecoverySupervisorException. parseRecoveryBundle decodes the bytes under size
 * limits and requires them to re-encode to the same bytes. It then checks the top-level keys,
 * profile and version, validates the local descriptor, certificates, revoked digests and lock
 * flags, and parses each contact through parseContact. Small helpers such as toMap, asBytes,
 * getListValue and getFixedBytes each turn one CBOR value into a Java type or throw INVALID_STATE.
 * filterLatest and decodeHexDigest together work out which identity digests a revoked list must
 * contain.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RecoveryCodec {
	/**
	 * Used for both decoding and re-encoding the bundle. The last value equals the 4194304-byte
	 * upper bound that parseRecoveryBundle checks on the raw input.
	 */
	public static final CborOptions limits = new CborOptions(20, 250000, 4194304);
	/**
	 * The exact key set a bundle's top-level map must have. parseCheckedMap rejects a map that has
	 * one key too many or one too few.
	 */
	public static final Set localStateKeys = ByteArrays.setOf("profile", "version", "localDescriptor", "localCertificate", "localKnownCertificates", "localRevokedIdentityDigests", "localLocked", "localCapacityLocked", "contacts");
	/**
	 * The exact key set of a contact map. A contact may also carry the additional
	 * ConsentMetadata.consentKeys, but no other keys.
	 */
	public static final Set contactKeys = ByteArrays.setOf("descriptor", "maxEpoch", "knownCertificates", "blocked", "consent", "selected", "capacityLocked", "revokedIdentityDigests", "relationIds", "routes", "active");
	/**
	 * The keys of a contact's non-null active map. deviceId is text; every other key is a
	 * fixed-length byte string.
	 */
	public static final Set activeKeys = ByteArrays.setOf("certificateDigest", "deviceId", "identityDigest", "relationId", "requestId", "transcriptHash");

	/**
	 * Anything stored under the key that is not a CborArray fails the instanceof test and becomes
	 * INVALID_STATE.
	 */
	public static final List getListValue(String key, LinkedHashMap map) {
		Object value = MapExtensions.W0(map, key);
		CborArray cborArray = value instanceof CborArray ? (CborArray) value : null;
		if (cborArray == null) {
			throw new RecoverySupervisorException(PairingError.INVALID_STATE);
		}
		return cborArray.items;
	}

	public static final boolean getBooleanValue(String key, LinkedHashMap map) {
		Object value = MapExtensions.W0(map, key);
		CborBoolean cborBoolean = value instanceof CborBoolean ? (CborBoolean) value : null;
		if (cborBoolean == null) {
			throw new RecoverySupervisorException(PairingError.INVALID_STATE);
		}
		return cborBoolean.value;
	}

	/**
	 * Requires 1 to 32 encoded certificates, so an input of 33 fails before any parsing. Each
	 * certificate is parsed against the descriptor. The seen-set keeps only the first occurrence
	 * of each digest, so two certificates with the same digest make the unique count smaller than
	 * the total and the list is rejected.
	 */
	public static final ArrayList buildCertificateList(List certificates, RecoveryAccountDescriptor descriptor) {
		require(1 <= certificates.size() && certificates.size() < 33, PairingError.INVALID_STATE);
		ArrayList certificateList = new ArrayList(CollectionUtil.collectionSize(certificates));
		for (Object next : certificates) {
			CborOptions cborLimits2 = IdentityRecoveryCodec.descriptorLimits;
			certificateList.add(IdentityRecoveryCodec.parseDeviceEpochCertificate(asBytes((CborValue) next), descriptor));
		}
		HashSet seenDigests = new HashSet();
		ArrayList uniqueCertificates = new ArrayList();
		for (Object next : certificateList) {
			if (seenDigests.add(ByteArrays.asKey(((RecoveryDeviceEpochCertificate) next).getDigest(), new MultiFunction(11)))) {
				uniqueCertificates.add(next);
			}
		}
		require(uniqueCertificates.size() == certificateList.size(), PairingError.INVALID_STATE);
		return certificateList;
	}

	/**
	 * The key sets are compared as whole sets, so key order does not matter. An extra key or a
	 * missing key fails the check.
	 */
	public static final LinkedHashMap parseCheckedMap(CborValue value, Set keys) {
		LinkedHashMap map = toMap(value);
		require(Objects2.equal(map.keySet(), keys), PairingError.INVALID_STATE);
		return map;
	}

	public static final SupervisorContact parseContact(CborValue value, Set relayIds) {
		LinkedHashMap map = toMap(value);
		// The keys must be contactKeys, or contactKeys plus the consent keys, and ConsentMetadata
		// must also accept the map.
		boolean validKeys = (Objects2.equal(map.keySet(), contactKeys) || Objects2.equal(map.keySet(), SetOps.plus(contactKeys, ConsentMetadata.consentKeys))) && ConsentMetadata.isConsentValid(map);
		PairingError pairingError = PairingError.INVALID_STATE;
		require(validKeys, pairingError);
		CborOptions cborLimits2 = IdentityRecoveryCodec.descriptorLimits;
		RecoveryAccountDescriptor accountDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(asBytes((CborValue) MapExtensions.W0(map, "descriptor")));
		ArrayList knownCertificates = buildCertificateList(getListValue("knownCertificates", map), accountDescriptor);
		Object maxEpochValue = MapExtensions.W0(map, "maxEpoch");
		CborInteger cborInteger = maxEpochValue instanceof CborInteger ? (CborInteger) maxEpochValue : null;
		if (cborInteger == null) {
			throw new RecoverySupervisorException(pairingError);
		}
		long maxEpoch = cborInteger.value;
		// maxEpoch must equal the highest certificate version. buildCertificateList has already
		// required at least one certificate, so this iterator always has a first element here.
		Iterator iterator = knownCertificates.iterator();
		if (!iterator.hasNext()) {
			ThrowHelpers.throwNewIllegalState();
			return null;
		}
		long latestVersion = ((RecoveryDeviceEpochCertificate) iterator.next()).version;
		while (iterator.hasNext()) {
			long version = ((RecoveryDeviceEpochCertificate) iterator.next()).version;
			if (latestVersion < version) {
				latestVersion = version;
			}
		}
		require(maxEpoch == latestVersion, pairingError);
		String consent = getStringValue("consent", map);
		require(ByteArrays.setOf("NONE", "PREVIOUSLY_ACCEPTED").contains(consent), pairingError);
		// Allows up to 256 revoked digests and up to 32 relation ids. Each must be exactly 32
		// bytes and appear only once.
		ArrayList revokedDigests = decodeDigests(getListValue("revokedIdentityDigests", map), 256);
		ArrayList relationIds = decodeDigests(getListValue("relationIds", map), 32);
		List routeValues = getListValue("routes", map);
		// A contact may have at most one route. The route must name a relayId listed in relayIds,
		// its five locator and capability fields must each be 32 bytes, and its write and read
		// locators must differ.
		require(routeValues.size() <= 1, pairingError);
		ArrayList routes = new ArrayList(CollectionUtil.collectionSize(routeValues));
		for (Object next : routeValues) {
			CborValue route = (CborValue) next;
			LinkedHashMap routeMap = parseCheckedMap(route, ByteArrays.setOf("relayId", "writeLocator", "writeCapability", "readLocator", "readCapability", "adminCapability"));
			require(relayIds.contains(getStringValue("relayId", routeMap)), pairingError);
			for (String routeKey : (List<String>) ListExtensions.r1(new String[]{"writeLocator", "writeCapability", "readLocator", "readCapability", "adminCapability"})) {
				getFixedBytes(routeMap, routeKey, 32);
			}
			require(!Arrays.equals(asBytes((CborValue) MapExtensions.W0(routeMap, "writeLocator")), asBytes((CborValue) MapExtensions.W0(routeMap, "readLocator"))), pairingError);
			routes.add((CborMap) route);
		}
		ContactRecovery recovery;
		// When active is CBOR null, the contact has no recovery. Otherwise active must be a map
		// whose keys are exactly activeKeys, with requestId being 16 bytes and every other byte
		// field 32 bytes.
		if (Objects2.equal(MapExtensions.W0(map, "active"), CborNull.INSTANCE)) {
			recovery = null;
		} else {
			LinkedHashMap activeMap = parseCheckedMap((CborValue) MapExtensions.W0(map, "active"), activeKeys);
			recovery = new ContactRecovery(getFixedBytes(activeMap, "certificateDigest", 32), getStringValue("deviceId", activeMap), getFixedBytes(activeMap, "identityDigest", 32), getFixedBytes(activeMap, "relationId", 32), getFixedBytes(activeMap, "requestId", 16), getFixedBytes(activeMap, "transcriptHash", 32));
		}
		boolean capacityLocked;
		SupervisorContact contactRecord = new SupervisorContact(accountDescriptor, maxEpoch, knownCertificates, getBooleanValue("blocked", map), consent, getBooleanValue("selected", map), capacityLocked = getBooleanValue("capacityLocked", map), revokedDigests, relationIds, routes, recovery, ConsentMetadata.getConsentGeneration(map), ConsentMetadata.getBlockReason(map));
		// A capacity-locked contact skips this check. Otherwise every digest returned by
		// filterLatest must appear in revokedDigests. With versions 1, 2 and 3, the digests of the
		// two older certificates must be revoked. With versions 2, 3 and 3, the latest version
		// repeats, so all three digests must be revoked.
		if (!capacityLocked) {
			// every identity digest of an older certificate has to be revoked
			ArrayList olderDigests = filterLatest(knownCertificates);
			boolean allRevoked = true;
			for (Object next : olderDigests) {
				byte[] olderDigest = (byte[]) next;
				boolean revoked = false;
				for (Object revokedDigest : revokedDigests) {
					if (Arrays.equals((byte[]) revokedDigest, olderDigest)) {
						revoked = true;
						break;
					}
				}
				if (!revoked) {
					allRevoked = false;
					break;
				}
			}
			require(allRevoked, pairingError);
		}
		if (recovery != null) {
			// An active recovery is allowed only for a contact that is selected, not blocked, not
			// capacity-locked, without multiple known certificates or a reused identity, and with
			// consent PREVIOUSLY_ACCEPTED. Its certificate digest, device id and identity digest
			// must match the single known certificate, and its relationId must equal one of the
			// contact's relation ids.
			require(contactRecord.selected && !contactRecord.blocked && !contactRecord.capacityLocked && !contactRecord.hasMultipleKnown() && !contactRecord.hasReusedIdentity() && consent.equals("PREVIOUSLY_ACCEPTED"), pairingError);
			RecoveryDeviceEpochCertificate singleKnown = contactRecord.findSingleKnown();
			boolean matches = false;
			if (Arrays.equals(recovery.certificateDigest, singleKnown.getDigest()) && recovery.deviceId.equals(singleKnown.identity) && Arrays.equals(recovery.identityDigest, decodeHexDigest(singleKnown)) && !relationIds.isEmpty()) {
				for (Object relationId : relationIds) {
					if (Arrays.equals((byte[]) relationId, recovery.relationId)) {
						matches = true;
						break;
					}
				}
			}
			require(matches, pairingError);
		}
		return contactRecord;
	}

	/**
	 * The bundle's local descriptor digest must equal the digest argument, and relayIds is passed
	 * to every contact's route check.
	 */
	public static final SupervisorState parseRecoveryBundle(byte[] bytes, byte[] digest, Set relayIds) {
		PairingError pairingError = PairingError.INVALID_STATE;
		try {
			CborOptions bundleLimits = RecoveryCodec.limits;
			// The input must be 1 to 4194304 bytes long. The decoded value is then re-encoded and
			// compared with the copy, so any encoding other than the one encodeCbor produces is
			// rejected.
			require(1 <= bytes.length && bytes.length <= 4194304, pairingError);
			byte[] copyOf = Arrays.copyOf(bytes, bytes.length);
			CborValue decoded = TableProtocol.decodeCborLimited(copyOf, bundleLimits);
			require(Arrays.equals(TableProtocol.encodeCbor(decoded, bundleLimits), copyOf), pairingError);
			LinkedHashMap stateMap = parseCheckedMap(decoded, RecoveryCodec.localStateKeys);
			boolean supportedProfile;
			// Only this profile string with version 1 or 2 is accepted. A version that is not a
			// CBOR integer throws directly.
			if (getStringValue("profile", stateMap).equals("INPERSON-RECOVERY-SUPERVISOR/1")) {
				Object versionValue = MapExtensions.W0(stateMap, "version");
				CborInteger cborInteger = versionValue instanceof CborInteger ? (CborInteger) versionValue : null;
				if (cborInteger == null) {
					throw new RecoverySupervisorException(pairingError);
				}
				long version = cborInteger.value;
				supportedProfile = 1 <= version && version < 3;
			} else {
				supportedProfile = false;
			}
			require(supportedProfile, pairingError);
			CborOptions cborLimits2 = IdentityRecoveryCodec.descriptorLimits;
			RecoveryAccountDescriptor localDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(asBytes((CborValue) MapExtensions.W0(stateMap, "localDescriptor")));
			// This descriptor digest mismatch is the only failure in this class reported as
			// PIN_MISMATCH rather than INVALID_STATE.
			require(Arrays.equals(localDescriptor.digest(), digest), PairingError.PIN_MISMATCH);
			RecoveryDeviceEpochCertificate localCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(asBytes((CborValue) MapExtensions.W0(stateMap, "localCertificate")), localDescriptor);
			ArrayList knownCertificates = buildCertificateList(getListValue("localKnownCertificates", stateMap), localDescriptor);
			ArrayList revokedDigests = decodeDigests(getListValue("localRevokedIdentityDigests", stateMap), 256);
			// The local certificate must be one of the known certificates, matched by digest.
			boolean localKnown = false;
			for (Object next : knownCertificates) {
				if (Arrays.equals(((RecoveryDeviceEpochCertificate) next).getDigest(), localCertificate.getDigest())) {
					localKnown = true;
					break;
				}
			}
			require(localKnown, pairingError);
			// every identity digest of an older certificate has to be revoked
			ArrayList olderDigests = filterLatest(knownCertificates);
			boolean allRevoked = true;
			for (Object next : olderDigests) {
				byte[] olderDigest = (byte[]) next;
				boolean revoked = false;
				for (Object revokedDigest : revokedDigests) {
					if (Arrays.equals((byte[]) revokedDigest, olderDigest)) {
						revoked = true;
						break;
					}
				}
				if (!revoked) {
					allRevoked = false;
					break;
				}
			}
			require(allRevoked, pairingError);
			boolean localLocked = getBooleanValue("localLocked", stateMap);
			boolean localCapacityLocked = getBooleanValue("localCapacityLocked", stateMap);
			// localCapacityLocked implies localLocked: capacity-locked with localLocked false is
			// rejected.
			require(!localCapacityLocked || localLocked, pairingError);
			// an unlocked device must hold the latest known certificate
			boolean localIsLatest = true;
			// On an unlocked device, no known certificate may have a higher version than the local
			// one, or the same version with a different digest.
			if (!localLocked) {
				for (Object next : knownCertificates) {
					RecoveryDeviceEpochCertificate certificate = (RecoveryDeviceEpochCertificate) next;
					long version = certificate.version;
					long localVersion = localCertificate.version;
					if (version > localVersion || version == localVersion && !Arrays.equals(certificate.getDigest(), localCertificate.getDigest())) {
						localIsLatest = false;
						break;
					}
				}
			}
			require(localIsLatest, pairingError);
			boolean localNotRevoked = true;
			// An unlocked device's own identity digest, decoded from its certificate, must not
			// appear in the revoked list.
			if (!localLocked) {
				for (Object revokedDigest : revokedDigests) {
					if (Arrays.equals((byte[]) revokedDigest, decodeHexDigest(localCertificate))) {
						localNotRevoked = false;
						break;
					}
				}
			}
			require(localNotRevoked, pairingError);
			List contactValues = getListValue("contacts", stateMap);
			// A bundle may hold at most 256 contacts, and each one is fully validated by
			// parseContact. The following loop rejects any contact with an active recovery when
			// the device is locked.
			require(contactValues.size() <= 256, pairingError);
			ArrayList contacts = new ArrayList(CollectionUtil.collectionSize(contactValues));
			Iterator iterator = contactValues.iterator();
			while (iterator.hasNext()) {
				contacts.add(parseContact((CborValue) iterator.next(), relayIds));
			}
			boolean noActiveContact = true;
			if (localLocked) {
				for (Object next : contacts) {
					if (((SupervisorContact) next).active != null) {
						noActiveContact = false;
						break;
					}
				}
			}
			require(noActiveContact, pairingError);
			ArrayList descriptorTexts = new ArrayList(CollectionUtil.collectionSize(contacts));
			for (Object next : contacts) {
				descriptorTexts.add(((SupervisorContact) next).descriptorText());
			}
			// contacts must be distinct and none may be the local account
			boolean distinctContacts;
			// The contacts' descriptorText values must all differ, and no contact's keyOne digest
			// may equal the local descriptor's keyOne digest.
			if (ListUtil.distinct(descriptorTexts).size() == contacts.size()) {
				distinctContacts = true;
				for (Object next : contacts) {
					if (Arrays.equals(((SupervisorContact) next).descriptor.keyOne.digest(), localDescriptor.keyOne.digest())) {
						distinctContacts = false;
						break;
					}
				}
			} else {
				distinctContacts = false;
			}
			require(distinctContacts, pairingError);
			return new SupervisorState(localDescriptor, localCertificate, knownCertificates, revokedDigests, localLocked, localCapacityLocked, contacts);
		} catch (RecoverySupervisorException e) {
			throw e;
		} catch (Exception e2) {
			throw new RecoverySupervisorException(pairingError);
		}
	}

	/**
	 * Requires at most limit entries, each exactly 32 bytes, with no digest repeated. The returned
	 * list holds the decoded arrays in input order.
	 */
	public static final ArrayList decodeDigests(List collection, int limit) {
		require(collection.size() <= limit, PairingError.INVALID_STATE);
		ArrayList digests = new ArrayList(CollectionUtil.collectionSize(collection));
		Iterator it = collection.iterator();
		while (it.hasNext()) {
			byte[] digestBytes = asBytes((CborValue) it.next());
			require(digestBytes.length == 32, PairingError.INVALID_STATE);
			digests.add(digestBytes);
		}
		HashSet seenDigests = new HashSet();
		ArrayList uniqueDigests = new ArrayList();
		for (Object next : digests) {
			if (seenDigests.add(ByteArrays.asKey((byte[]) next, new MultiFunction(11)))) {
				uniqueDigests.add(next);
			}
		}
		ArrayList copies = new ArrayList(CollectionUtil.collectionSize(uniqueDigests));
		for (Object next : uniqueDigests) {
			byte[] uniqueDigest = (byte[]) next;
			copies.add(Arrays.copyOf(uniqueDigest, uniqueDigest.length));
		}
		require(copies.size() == digests.size(), PairingError.INVALID_STATE);
		return digests;
	}

	/**
	 * Builds a map keyed by each entry's text key, in encoded order, with a capacity of at least
	 * 16. If a key appears twice, the map ends up smaller than the entry list, so the size check
	 * rejects duplicate keys.
	 */
	public static final LinkedHashMap toMap(CborValue value) {
		CborMap cborMap = value instanceof CborMap ? (CborMap) value : null;
		if (cborMap == null) {
			throw new RecoverySupervisorException(PairingError.INVALID_STATE);
		}
		List list = cborMap.entries;
		int mapCapacity = Capacity.mapCapacity(CollectionUtil.collectionSize(list));
		if (mapCapacity < 16) {
			mapCapacity = 16;
		}
		LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
		for (Object item : list) {
			CborMapEntry next = (CborMapEntry) item;
			linkedHashMap.put(next.key.value, next.value);
		}
		require(linkedHashMap.size() == list.size(), PairingError.INVALID_STATE);
		return linkedHashMap;
	}

	/**
	 * Reads certificate.deviceName as hex, two characters per byte. For example, "a1ff" gives the
	 * bytes 0xA1 and 0xFF (0xFF becomes -1 when cast to byte). Any pair that is not hex makes
	 * Integer.parseInt throw.
	 */
	public static final byte[] decodeHexDigest(RecoveryDeviceEpochCertificate certificate) {
		ArrayList chunked = StringExtensions.e0(2, certificate.deviceName);
		ArrayList digestBytes = new ArrayList(CollectionUtil.collectionSize(chunked));
		Iterator it = chunked.iterator();
		while (it.hasNext()) {
			String hexPair = (String) it.next();
			BinaryReader.checkRadix(16);
			digestBytes.add(Byte.valueOf((byte) Integer.parseInt(hexPair, 16)));
		}
		return ListUtil.toByteArray(digestBytes);
	}

	/**
	 * Does the reverse of toMap. Each key must be a String and each value a CborValue, or the
	 * casts throw. Entries follow the map's iteration order.
	 */
	public static final CborMap fromMap(Map map) {
		ArrayList entries = new ArrayList(map.size());
		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
			entries.add(new CborMapEntry(new CborText((String) entry.getKey()), (CborValue) entry.getValue()));
		}
		return new CborMap(entries);
	}

	public static final byte[] asBytes(CborValue value) {
		CborByteString cborByteString = value instanceof CborByteString ? (CborByteString) value : null;
		if (cborByteString == null) {
			throw new RecoverySupervisorException(PairingError.INVALID_STATE);
		}
		return cborByteString.getBytes();
	}

	public static final void require(boolean condition, PairingError error) {
		if (!condition) {
			throw new RecoverySupervisorException(error);
		}
	}

	/**
	 * Returns the identity digests of all certificates older than the latest epoch,
	 * or of all certificates when the latest epoch occurs more than once.
	 */
	public static final ArrayList filterLatest(ArrayList certificates) {
		Iterator it = certificates.iterator();
		if (!it.hasNext()) {
			ThrowHelpers.throwNewIllegalState();
			return null;
		}
		// An empty list fails through throwNewIllegalState. Otherwise the first pass finds the
		// highest version.
		long latestVersion = ((RecoveryDeviceEpochCertificate) it.next()).version;
		while (it.hasNext()) {
			long version = ((RecoveryDeviceEpochCertificate) it.next()).version;
			if (latestVersion < version) {
				latestVersion = version;
			}
		}
		int latestCount = 0;
		for (Object next : certificates) {
			// Counts the certificates at the latest version. The negative test can only be true if
			// the counter overflows.
			if (((RecoveryDeviceEpochCertificate) next).version == latestVersion && ++latestCount < 0) {
				ListExtensions.v1();
				throw null;
			}
		}
		boolean multipleLatest = latestCount > 1;
		ArrayList selected = new ArrayList();
		for (Object next : certificates) {
			// With versions 1, 2 and 3, the version-3 certificate is skipped and two digests are
			// returned. With versions 1, 3 and 3, nothing is skipped and three digests are
			// returned.
			if (((RecoveryDeviceEpochCertificate) next).version >= latestVersion && !multipleLatest) {
				continue;
			}
			selected.add(next);
		}
		ArrayList digests = new ArrayList(CollectionUtil.collectionSize(selected));
		for (Object next : selected) {
			digests.add(decodeHexDigest((RecoveryDeviceEpochCertificate) next));
		}
		return digests;
	}

	/**
	 * The value must be a byte string of exactly the given length, for example 16 for requestId or
	 * 32 for a locator.
	 */
	public static final byte[] getFixedBytes(LinkedHashMap map, String key, int length) {
		byte[] bytes = asBytes((CborValue) MapExtensions.W0(map, key));
		require(bytes.length == length, PairingError.INVALID_STATE);
		return bytes;
	}

	public static final String getStringValue(String key, LinkedHashMap map) {
		Object value = MapExtensions.W0(map, key);
		CborText cborText = value instanceof CborText ? (CborText) value : null;
		// A text value whose string is null is rejected in the same way as a value of another CBOR
		// type.
		if (cborText != null) {
			String str = cborText.value;
			if (str != null) {
				return str;
			}
		}
		throw new RecoverySupervisorException(PairingError.INVALID_STATE);
	}
}
