/*
 * Encodes, decodes and checks the messages a table's members exchange. The table-control pair
 * works as a round trip: parseTableControl decodes CBOR within LIMITS, pulls out five fields and
 * rebuilds a ControlPacket. It accepts the packet only if encodeTableControl reproduces the exact
 * input bytes, so each per-kind rule in the encoder also limits what the parser accepts. The
 * signed-message methods build a CerchiaLedger from this identity and the controller's peer
 * signing keys, then sign or verify envelopes. Each verified map must equal the exact map expected
 * from the controller's roster and proposal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TableControlMessages {
    /**
     * Decode limits shared by both directions; 69632 is also the input size cap parseTableControl
     * checks by hand, 4096 above the largest body encodeTableControl allows (65536).
     */
    public static final CborOptions LIMITS = new CborOptions(5, 32, 69632);
    /**
     * Kinds the encoder accepts; any other kind makes encodeTableControl give null, so it can
     * never round-trip through parseTableControl.
     */
    public static final Set<String> MESSAGE_KINDS = ByteArrays.setOf(new String[]{"PROPOSAL", "DECISION", "ACTIVATION", "DEPARTURE", "ROUTE", "NOTE_GRANT", "NOTE_RECEIPT", "RECOVERY_GRANT", "PING", "ACK"});

    /**
     * Opens a per-peer record sealed to this account for a table: HPKE base mode to the account's
     * X25519 key, the 32-byte encapsulated key first, then the ciphertext, with the table's store
     * id as info. A record that does not
     * open throws.
     */
    public static OpenedTableRecord decrypt(Handle privateKey, EncryptedStore table, byte[] sealed) {
        // At least one byte must follow the 32-byte encapsulated key, so an input of exactly 32
        // bytes or fewer is rejected.
        if (sealed.length <= 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] info = table.id.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        HpkeResult opened = new HpkeFactory().open(Arrays.copyOfRange(sealed, 0, 32), privateKey, info);
        byte[] ciphertext = Arrays.copyOfRange(sealed, 32, sealed.length);
        return new OpenedTableRecord(opened.context.open(ciphertext.length, false, new byte[0], ciphertext));
    }

    public static ControlPacket parseTableControl(byte[] encoded) {
        int length = encoded.length;
        // Inputs outside 1 to 69632 bytes are reported through ErrorReporter and give null before
        // any decoding.
        if (1 <= length && length <= 69632) {
            CborValue decoded = TableProtocol.decodeCborLimited(encoded, LIMITS);
            CborMap cborMap;
            if (decoded instanceof CborMap) {
                cborMap = (CborMap) decoded;
            } else {
                cborMap = null;
            }
            if (cborMap != null) {
                List entries = cborMap.entries;
                int entryCount = CollectionUtil.sizeOf(entries);
                int capacity = MapUtil.capacityFor(entryCount);
                if (capacity < 16) {
                    capacity = 16;
                }
                // Entries are copied into the map by key, so a repeated key keeps only its last
                // value.
                LinkedHashMap fieldsByName = new LinkedHashMap<>(capacity);
                for (CborMapEntry entry : (List<CborMapEntry>) entries) {
                    fieldsByName.put(entry.key.value, entry.value);
                }
                // Exactly the five named keys are required. entries.size() counts the raw entries,
                // so a duplicate key shrinks the key set, fails the set match and is reported with
                // null, as is a missing or sixth key.
                if (entries.size() == 5 && Objects2.areEqual(fieldsByName.keySet(), ByteArrays.setOf(new String[]{"profile", "kind", "table", "revision", "body"}))) {
                    Object profileValue = fieldsByName.get("profile");
                    StringValue2 profile = profileValue instanceof StringValue2 ? (StringValue2) profileValue : null;
                    // A wrong profile string is reported and gives null. A kind, table, revision
                    // or body that is missing or of the wrong CBOR type instead ends in
                    // SocialValidation.fail.
                    if (Objects2.areEqual(profile != null ? profile.value : null, "DRARANEX-TABLE-CONTROL/1")) {
                        Object kindValue = fieldsByName.get("kind");
                        StringValue2 kindString = kindValue instanceof StringValue2 ? (StringValue2) kindValue : null;
                        if (kindString != null) {
                            String kind = kindString.value;
                            if (kind != null) {
                                Object tableValue = fieldsByName.get("table");
                                StringValue2 tableString = tableValue instanceof StringValue2 ? (StringValue2) tableValue : null;
                                if (tableString != null) {
                                    String table = tableString.value;
                                    if (table != null) {
                                        Object revisionValue = fieldsByName.get("revision");
                                        CborInteger cborInteger = revisionValue instanceof CborInteger ? (CborInteger) revisionValue : null;
                                        if (cborInteger != null) {
                                            long revision = cborInteger.value;
                                            Object bodyValue = fieldsByName.get("body");
                                            CborByteString cborByteString = bodyValue instanceof CborByteString ? (CborByteString) bodyValue : null;
                                            if (cborByteString != null) {
                                                byte[] body = cborByteString.getBytes();
                                                // The constructor order is (revision, kind, table,
                                                // body); encodeTableControl reads them back as
                                                // expiresAt, id, label and data.
                                                ControlPacket controlPacket = new ControlPacket(revision, kind, table, body);
                                                // Only the canonical encoding is accepted.
                                                if (Arrays.equals(encodeTableControl(controlPacket), encoded)) {
                                                    return controlPacket;
                                                }
                                                // Reached for non-canonical bytes and also when
                                                // encodeTableControl rejects the fields and returns
                                                // null, which never equals the input; for example a
                                                // PING with revision 3.
                                                ErrorReporter.report("Failed requirement.");
                                                return null;
                                            }
                                        }
                                        SocialValidation.fail();
                                        throw null;
                                    }
                                }
                                SocialValidation.fail();
                                throw null;
                            }
                        }
                        SocialValidation.fail();
                        throw null;
                    }
                    ErrorReporter.report("Failed requirement.");
                    return null;
                }
                ErrorReporter.report("Failed requirement.");
                return null;
            }
            // Input that decodes to anything other than a CBOR map ends here.
            SocialValidation.fail();
            throw null;
        }
        ErrorReporter.report("Failed requirement.");
        return null;
    }

    public static byte[] encodeTableControl(ControlPacket controlPacket) {
        int maxBodyLength;
        long revision = controlPacket.expiresAt;
        String table = controlPacket.label;
        byte[] body = controlPacket.data;
        // PROPOSAL, ACTIVATION and DEPARTURE bodies may be up to 65536 bytes; all other kinds up
        // to 32768.
        if (ByteArrays.setOf(new String[]{"PROPOSAL", "ACTIVATION", "DEPARTURE"}).contains(controlPacket.id)) {
            maxBodyLength = 65536;
        } else {
            maxBodyLength = 32768;
        }
        if (!MESSAGE_KINDS.contains(controlPacket.id) || body.length > maxBodyLength) {
            ErrorReporter.report("Failed requirement.");
            return null;
        }
        // PING must be fully empty: empty table, revision 0 and a zero-length body.
        if (Objects2.areEqual(controlPacket.id, "PING")) {
            if (table.length() != 0 || revision != 0 || body.length != 0) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
        } else if (Objects2.areEqual(controlPacket.id, "RECOVERY_GRANT")) {
            if (table.length() != 0 || revision != 0) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
            int length = body.length;
            if (1 > length || length >= 12289) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
        } else if (Objects2.areEqual(controlPacket.id, "ACK") && table.length() == 0) {
            if (revision != 0 || body.length != 32) {
                ErrorReporter.report("Failed requirement.");
                return null;
            }
        } else if (!HashUtil.matchesRegexBoth("[0-9a-f-]{36}", table, table) || 1 > revision || revision >= 17) {
            ErrorReporter.report("Failed requirement.");
            return null;
        }
        // Entries are always written in the order profile, kind, table, revision, body, which is
        // the byte layout parseTableControl's comparison expects.
        return TableProtocol.encodeCbor(new CborMap(ListUtil.listOf(new CborMapEntry[]{new CborMapEntry(new StringValue2("profile"), new StringValue2("DRARANEX-TABLE-CONTROL/1")), new CborMapEntry(new StringValue2("kind"), new StringValue2(controlPacket.id)), new CborMapEntry(new StringValue2("table"), new StringValue2(table)), new CborMapEntry(new StringValue2("revision"), new CborInteger(revision)), new CborMapEntry(new StringValue2("body"), new CborByteString(body))})), LIMITS);
    }

    public static String extractSender(IdentityKeyPair identityKeyPair, Controller controller, byte[] encoded) {
        RosterMessage roster = controller.roster;
        Iterable entries = controller.entries;
        // Peer signing keys are gathered from each roster entry's certificate, in entry order, to
        // build the ledger that checks the envelope.
        ArrayList peerKeys = new ArrayList<>(CollectionUtil.sizeOf(entries));
        for (Entry entry : (Iterable<Entry>) entries) {
            peerKeys.add(entry.certificate.signerKey.keys);
        }
        CerchiaLedger cerchiaLedger = new CerchiaLedger(identityKeyPair, peerKeys);
        // The raw bytes are CBOR-decoded and parsed into an envelope, and verifyInbound yields the
        // field map the checks below read.
        Map verified = cerchiaLedger.verifyInbound(TableProtocol.parseFields(TableProtocol.decodeCbor(encoded)));
        String sender = (String) verified.get("sender");
        if (sender == null) {
            SocialValidation.fail();
            throw null;
        }
        String kind = (String) verified.get("kind");
        if (kind == null) {
            SocialValidation.fail();
            throw null;
        }
        // The sender must be a roster member and the kind either TABLE_ACCEPT or TABLE_DECLINE.
        SocialValidation.requireValid(((Set) roster.memberIds).contains(sender) && ByteArrays.setOf(new String[]{"TABLE_ACCEPT", "TABLE_DECLINE"}).contains(kind));
        ValuePair[] pairs = new ValuePair[6];
        pairs[0] = new ValuePair("kind", kind);
        pairs[1] = new ValuePair("sender", sender);
        pairs[2] = new ValuePair("recipient", (String) roster.peer);
        pairs[3] = new ValuePair("circle", (String) roster.circle);
        pairs[4] = new ValuePair("roster", String.valueOf(roster.rosterId));
        pairs[5] = new ValuePair("proposal", controller.proposal);
        // The verified map must equal exactly these six fields. Any extra field, or a recipient,
        // circle, roster id or proposal other than this controller's, fails validation.
        SocialValidation.requireValid(verified.equals(MapFactory.mapOf(pairs)));
        return sender;
    }

    public static Controller parseAccept(IdentityKeyPair identityKeyPair, byte[] encoded) {
        ValuePair approval = TableProtocol.parseApproval(identityKeyPair, encoded);
        Controller controller = (Controller) approval.first;
        List envelopes = (List) approval.second;
        RosterMessage roster = controller.roster;
        // One envelope per roster member is required and the set of senders must equal the member
        // set. With equal counts, a duplicate sender would shrink the set, so it cannot stand in
        // for a missing member.
        boolean sizesMatch = envelopes.size() == ((Set) roster.memberIds).size();
        ArrayList senders = new ArrayList<>(CollectionUtil.sizeOf(envelopes));
        Iterator iterator = envelopes.iterator();
        while (iterator.hasNext()) {
            senders.add((String) ((Envelope) iterator.next()).fields.get("sender"));
        }
        SocialValidation.requireValid(sizesMatch && ListUtil.toSet(senders).equals((Set) roster.memberIds));
        Iterable entries = controller.entries;
        ArrayList peerKeys = new ArrayList<>(CollectionUtil.sizeOf(entries));
        for (Entry entry : (Iterable<Entry>) entries) {
            peerKeys.add(entry.certificate.signerKey.keys);
        }
        CerchiaLedger cerchiaLedger = new CerchiaLedger(identityKeyPair, peerKeys);
        // Each envelope is then verified on its own and must read as a TABLE_ACCEPT from its own
        // sender for this controller's recipient, circle, roster and proposal; a TABLE_DECLINE
        // fails here.
        for (Envelope envelope : (List<Envelope>) envelopes) {
            String sender = (String) envelope.fields.get("sender");
            if (sender != null) {
                Map verified = cerchiaLedger.verifyInbound(envelope);
                SocialValidation.requireValid(verified.equals(MapFactory.mapOf(new ValuePair[]{new ValuePair("kind", "TABLE_ACCEPT"), new ValuePair("sender", sender), new ValuePair("recipient", (String) roster.peer), new ValuePair("circle", (String) roster.circle), new ValuePair("roster", String.valueOf(roster.rosterId)), new ValuePair("proposal", controller.proposal)})));
            } else {
                SocialValidation.fail();
                throw null;
            }
        }
        // Returned only after every member's acceptance has been verified.
        return controller;
    }

    public static SocialRouteOffer parseJoinMessage(IdentityKeyPair identityKeyPair, Controller controller, byte[] encoded) {
        Set memberIds = (Set) controller.roster.memberIds;
        Envelope envelope = TableProtocol.parseFields(TableProtocol.decodeCbor(encoded));
        Iterable entries = controller.entries;
        ArrayList peerKeys = new ArrayList<>(CollectionUtil.sizeOf(entries));
        for (Entry entry : (Iterable<Entry>) entries) {
            peerKeys.add(entry.certificate.signerKey.keys);
        }
        Map verified = new CerchiaLedger(identityKeyPair, peerKeys).verifyInbound(envelope);
        String sender = (String) verified.get("sender");
        if (sender != null) {
            String recipient = (String) verified.get("recipient");
            if (recipient == null) {
                SocialValidation.fail();
                throw null;
            } else if (!memberIds.contains(sender) || !memberIds.contains(recipient) || sender.compareTo(recipient) >= 0) {
                ErrorReporter.report("Failed requirement.");
                return null;
            } else {
                Base64.Decoder decoder = Base64.getDecoder();
                String joinText = (String) verified.get("join");
                if (joinText == null) {
                    SocialValidation.fail();
                    throw null;
                }
                // Base64.getDecoder throws IllegalArgumentException on malformed join text.
                byte[] join = decoder.decode(joinText);
                // The join must be 67 bytes starting with 2, and the verified map must equal the
                // route message rebuilt from it. That rules out extra fields or another kind,
                // circle, roster or proposal. Because the rebuilt map re-encodes join, only the
                // standard Base64 text of those bytes matches.
                if (join.length != 67 || join[0] != 2 || !verified.equals(buildRouteMessage(controller, sender, recipient, join))) {
                    ErrorReporter.report("Failed requirement.");
                    return null;
                }
                return new SocialRouteOffer(sender, recipient, join);
            }
        } else {
            SocialValidation.fail();
            throw null;
        }
    }

    public static byte[] buildJoinMessage(IdentityKeyPair identityKeyPair, Controller controller, String recipient, byte[] join) {
        String ownId = identityKeyPair.identity.personId.value;
        Set memberIds = (Set) controller.roster.memberIds;
        // Applies the same ordering rule as parseJoinMessage with this identity's person id as
        // sender, so only the member that sorts lower can build the message for a pair.
        if (!memberIds.contains(ownId) || !memberIds.contains(recipient) || ownId.compareTo(recipient) >= 0) {
            ErrorReporter.report("Failed requirement.");
            return null;
        } else if (join.length != 67 || join[0] != 2) {
            ErrorReporter.report("Failed requirement.");
            return null;
        } else {
            Iterable entries = controller.entries;
            ArrayList peerKeys = new ArrayList<>(CollectionUtil.sizeOf(entries));
            for (Entry entry : (Iterable<Entry>) entries) {
                peerKeys.add(entry.certificate.signerKey.keys);
            }
            CerchiaLedger cerchiaLedger = new CerchiaLedger(identityKeyPair, peerKeys);
            // The route map is signed and field-encoded; the receiving side's parseJoinMessage
            // checks it against the same buildRouteMessage result.
            return TableProtocol.encodeFields(cerchiaLedger.signMessage(buildRouteMessage(controller, ownId, recipient, join)));
        }
    }

    /**
     * Used by both the builder and the parser so they agree on the exact seven fields; join
     * travels as standard Base64 text, so a 67-byte join becomes 92 characters.
     */
    public static Map buildRouteMessage(Controller controller, String sender, String recipient, byte[] join) {
        ValuePair[] valuePairs = new ValuePair[7];
        valuePairs[0] = new ValuePair("kind", "TABLE_ROUTE");
        RosterMessage roster = controller.roster;
        valuePairs[1] = new ValuePair("circle", (String) roster.circle);
        valuePairs[2] = new ValuePair("roster", String.valueOf(roster.rosterId));
        valuePairs[3] = new ValuePair("proposal", controller.proposal);
        valuePairs[4] = new ValuePair("sender", sender);
        valuePairs[5] = new ValuePair("recipient", recipient);
        valuePairs[6] = new ValuePair("join", Base64.getEncoder().encodeToString(join));
        return MapFactory.mapOf(valuePairs);
    }
}
