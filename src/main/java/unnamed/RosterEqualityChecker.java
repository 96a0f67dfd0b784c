/*
 * Binary operation over a SocialTableManager whose behaviour is chosen by arity. Arity 0 tests
 * whether the relay roster's handle for a device name accepts a peer name. Arity 1 stores an entry
 * list and a record list on the owner. Any other arity compares newly supplied lists against those
 * stored ones, so it expects the arity-1 mode to have run first, since it reads entryCache and
 * entries from the owner. Results are Booleans, or Unit for the storing mode.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class RosterEqualityChecker implements BinaryOperation {
    public final SocialTableManager owner;
    public final int arity;

    public RosterEqualityChecker(SocialTableManager owner, int arity) {
        this.arity = arity;
        this.owner = owner;
    }

    @Override
    public Object matches(Object x, Object y) {
        boolean result = false;

        switch (this.arity) {
            case 0: {
                String deviceName = (String) x;
                String peerName = (String) y;
                RosterIndex index = this.owner.relayRoster;
                result = false;
                // A null device name or an absent roster yields false without a lookup; a missing
                // handle also yields false.
                if (deviceName != null && index != null) {
                    DeviceHandle handle = index.lookup(deviceName);
                    if (handle != null && handle.accepts(peerName)) result = true;
                }

                return result;
            }

            case 1: {
                // x becomes the cached entry list and y the record list that the default mode
                // later compares against.
                this.owner.entryCache = (List) x;
                this.owner.entries = (List) y;
                return Unit.INSTANCE;
            }

            default: {
                List entries = (List) x;
                List records = (List) y;
                List oldEntries = this.owner.entryCache;
                // Differing entry counts skip every comparison and return false.
                if (oldEntries.size() == entries.size()) {
                    // Both lists are keyed and the keyed views paired, and each pair is then
                    // compared field by field; an empty pairing passes straight to the record
                    // check.
                    ArrayList pairs = ListUtil.pairUp(ListUtil.keyBy(oldEntries, new KeyExtractor(17)), ListUtil.keyBy(entries, new KeyExtractor(18)));
                    if (!pairs.isEmpty()) {
                        Iterator iterator = pairs.iterator();

                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }

                            ValuePair pair = (ValuePair) iterator.next();
                            AccountContactPin oldEntry = (AccountContactPin) pair.first;
                            AccountContactPin newEntry = (AccountContactPin) pair.second;
                            boolean sameEntry;
                            // The account name goes through Objects2.equal, the salt is compared
                            // by array content, and the ciphertext, public-key and sealed-key
                            // collections go through SocialTableManager.sameEntries.
                            if (Objects2.equal(oldEntry.accountName, newEntry.accountName) && oldEntry.epoch == newEntry.epoch && oldEntry.blocked == newEntry.blocked && oldEntry.timestamp == newEntry.timestamp && Arrays.equals(oldEntry.getSalt(), newEntry.getSalt()) && SocialTableManager.sameEntries(oldEntry.getCiphertexts(), newEntry.getCiphertexts()) && SocialTableManager.sameEntries(oldEntry.getPublicKeys(), newEntry.getPublicKeys()) && SocialTableManager.sameEntries(oldEntry.getSealedKeys(), newEntry.getSealedKeys())) {
                                sameEntry = true;
                            } else {
                                sameEntry = false;
                            }

                            if (!sameEntry) {
                                // The first differing entry pair ends the check with false, before
                                // any records are examined.
                                return false;
                            }
                        }
                    }

                    // Records are compared only after every entry pair matched; a mismatched
                    // record count leaves the result false.
                    if (this.owner.entries.size() == records.size()) {
                        List oldRecords = this.owner.entries;
                        pairs = ListUtil.pairUp(ListUtil.keyBy(oldRecords, new KeyExtractor(19)), ListUtil.keyBy(records, new KeyExtractor(20)));
                        if (!pairs.isEmpty()) {
                            Iterator iterator = pairs.iterator();

                            while (true) {
                                if (!iterator.hasNext()) {
                                    break;
                                }

                                ValuePair pair = (ValuePair) iterator.next();
                                ValuePair oldEntryPair = (ValuePair) pair.first;
                                ValuePair newEntryPair = (ValuePair) pair.second;
                                MeetingConnection oldConn = (MeetingConnection) oldEntryPair.first;
                                Entry oldRecord = (Entry) oldEntryPair.second;
                                MeetingConnection newConn = (MeetingConnection) newEntryPair.first;
                                Entry newRecord = (Entry) newEntryPair.second;
                                boolean sameRecord;
                                // Each record pairs a connection with an entry; the connection
                                // state descriptors, the account descriptor and the device epoch
                                // certificate are compared by their encoded bytes, not by object
                                // identity.
                                if (oldConn.sessionId.equals(newConn.sessionId) && oldConn.peerName.equals(newConn.peerName) && Objects2.equal(oldConn.commitHash, newConn.commitHash) && oldConn.label.equals(newConn.label) && oldConn.startTime == newConn.startTime && oldConn.endTime == newConn.endTime && Objects2.equal(oldConn.version, newConn.version) && Objects2.equal(oldConn.note, newConn.note) && Arrays.equals(oldConn.state.encodeDescriptors(), newConn.state.encodeDescriptors()) && Arrays.equals(IdentityRecoveryCodec.serializeAccountDescriptor(oldRecord.accountDescriptor), IdentityRecoveryCodec.serializeAccountDescriptor(newRecord.accountDescriptor)) && Arrays.equals(IdentityRecoveryCodec.serializeDeviceEpochCertificate(oldRecord.deviceEpochCertificate), IdentityRecoveryCodec.serializeDeviceEpochCertificate(newRecord.deviceEpochCertificate))) {
                                    sameRecord = true;
                                } else {
                                    sameRecord = false;
                                }

                                if (!sameRecord) {
                                    return false;
                                }
                            }
                        }

                        // Reached only when both counts matched and no pair differed, including
                        // the case where both lists are empty.
                        result = true;
                    }
                }

                return result;
            }
        }
    }
}
