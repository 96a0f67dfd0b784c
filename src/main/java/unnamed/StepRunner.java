/*
 * Advances a contact renewal kept in a RecoveryKitStore's account record; the step number picks
 * the stage. Step 0 needs a COMPLETE record with a non-empty verified field. If the journal
 * already holds this request's binding, step 0 only rechecks the commit state. Otherwise it checks
 * the contact, its generation, whether it may be accepted and whether its keys conflict, then
 * commits a PREPARED renewal map. Any other step rewrites a PREPARED renewal's state to STAGED.
 * Both steps end by returning the store's status.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/** Prepares a contact renewal (step 0) or moves a prepared one to the staged state. */
public final class StepRunner implements Task {
    public final int step;
    public final RecoveryKitStore session;
    public final ContactRenewalBinding request;

    public StepRunner(RecoveryKitStore session, ContactRenewalBinding request, int i) {
        this.step = i;
        this.session = session;
        this.request = request;
    }

    @Override
    public final Object run() {
        switch (this.step) {
            case 0:
                String contactId = this.request.peerId;
                AccountRecord record = this.session.state;
                if (record == null) {
                    ThrowHelpers.raise(ProtocolErrorCode.KIT_REQUIRED);
                    return null;
                }
                AccountRecord state = record;
                // A record not in phase COMPLETE, or with an empty verified string, counts as
                // having no kit.
                if (!Objects2.equalsValue(record.phase, "COMPLETE") || state.verified.length() <= 0) {
                    state = null;
                }
                if (state == null) {
                    ThrowHelpers.raise(ProtocolErrorCode.KIT_REQUIRED);
                    return null;
                }
                LinkedHashMap decodeJournalMap = RecoveryKitStore.parseJournalMap(state);
                // A null journal map skips the binding check, and preparation goes ahead.
                if (decodeJournalMap != null) {
                    // Equal binding bytes mean this request was already prepared, so nothing new
                    // is written. MessageDigest.isEqual compares the bytes in time that does not
                    // depend on their content.
                    if (MessageDigest.isEqual(PayloadCodec.bytesField(decodeJournalMap, "binding"), this.request.encode())) {
                        RecoveryKitStore.checkCommitState(this.session, this.request, null, 6);
                        return this.session.getStatus(null);
                    }
                }
                AccountContactPin contact = this.session.findContact(contactId);
                if (contact == null) {
                    ThrowHelpers.raise(ProtocolErrorCode.NOT_FOUND);
                    return null;
                }
                byte[] descriptor = this.request.descriptor;
                byte[] certificate = this.request.certificate;
                // The pin's timestamp must equal the request's generation. isSafeToAcceptContact
                // gets copies of the descriptor and certificate, so it cannot alter the request's
                // arrays.
                if (contact.timestamp != this.request.generation
                        || !this.session.isSafeToAcceptContact(contact, Arrays.copyOf(descriptor, descriptor.length), Arrays.copyOf(certificate, certificate.length))) {
                    ThrowHelpers.raise(ProtocolErrorCode.BLOCKED);
                    return null;
                }
                ArrayList publicKeys = contact.getPublicKeys();
                if (!publicKeys.isEmpty()) {
                    int size = publicKeys.size();
                    int i = 0;
                    // Any public key of the contact that equals the request's relation key raises
                    // CONFLICT, so a renewal cannot reuse a key the contact already has.
                    while (i < size) {
                        Object key = publicKeys.get(i);
                        i++;
                        byte[] relationKey = this.request.relationKey;
                        if (MessageDigest.isEqual((byte[]) key, Arrays.copyOf(relationKey, relationKey.length))) {
                            ThrowHelpers.raise(ProtocolErrorCode.CONFLICT);
                            return null;
                        }
                    }
                }
                // The renewal map holds four fields: the binding; a SHA-256 of this account's
                // descriptor joined with its current certificate; a SHA-256 of the contact's
                // certificate; and the state PREPARED.
                ValuePair[] values = new ValuePair[4];
                LinkedHashMap decodeMap = PayloadCodec.decodeMap(state.body);
                values[0] = new ValuePair("binding", new CborByteString(this.request.encode()));
                values[1] = new ValuePair("own", new CborByteString(PayloadCodec.sha256(ByteArrays.concat(PayloadCodec.bytesField(decodeMap, "descriptor"), PayloadCodec.bytesField(decodeMap, "currentCertificate")))));
                values[2] = new ValuePair("pin", new CborByteString(PayloadCodec.sha256(RecoveryKitStore.contactCertificate(state, contactId))));
                values[3] = new ValuePair("state", new StringValue2("PREPARED"));
                // The map is CBOR-encoded under stateLimits and put into a record copy made by
                // copyWith, with 16383 as the last argument; that copy is what gets committed.
                AccountRecord updated = AccountRecord.copyWith(state, null, null, null, null, null, null, null, null, null, null, null, null, TableProtocol.encodeCbor(PayloadCodec.buildMap(values), PayloadCodec.stateLimits), 16383);
                this.session.commitState(updated, null);
                return this.session.getStatus(null);
            default:
                // The step acts only when checkCommitState reports PREPARED, so running it again
                // after staging writes nothing and only returns the status.
                if (RecoveryKitStore.checkCommitState(this.session, this.request, null, 6) == CommitState.PREPARED) {
                    AccountRecord record2 = this.session.state;
                    if (record2 == null) {
                        ErrorReporter.fail("Required value was null.");
                        return null;
                    }
                    // The renewal is decoded again from the committed record rather than rebuilt,
                    // so the binding and hash fields carry over unchanged.
                    Iterable entries = PayloadCodec.decodeVerified(record2.contactRenewal, PayloadCodec.stateLimits).entries;
                    ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(entries));
                    for (CborMapEntry next : (Iterable<CborMapEntry>) entries) {
                        // Only the entry keyed state is swapped for STAGED; every other entry
                        // keeps its value and its place in the order.
                        if (Objects2.equalsValue(next.key.value, "state")) {
                            next = new CborMapEntry(next.key, new StringValue2("STAGED"));
                        }
                        arrayList.add(next);
                    }
                    // Encoded and committed the same way as in step 0, with the same limits and
                    // the same last argument 16383.
                    this.session.commitState(AccountRecord.copyWith(record2, null, null, null, null, null, null, null, null, null, null, null, null, TableProtocol.encodeCbor(new CborMap(arrayList), PayloadCodec.stateLimits), 16383), null);
                }
                return this.session.getStatus(null);
        }
    }
}
