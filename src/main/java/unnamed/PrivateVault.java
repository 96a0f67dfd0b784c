package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class PrivateVault implements AutoCloseable {
    public static final Set STATE_KEYS = ByteArrays.toSet(new String[]{"version", "nextOrder", "retiredCount"});
    public static final Set OBJECT_KEYS = ByteArrays.toSet(new String[]{"version", "id", "title", "media", "size", "sha256", "order"});
    public static final Set WITHDRAW_KEYS = ByteArrays.toSet(new String[]{"version", "id", "order"});
    public static final RegexPattern UUID_PATTERN = new RegexPattern("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    public static final RegexPattern SHA256_PATTERN = new RegexPattern("[0-9a-f]{64}");
    public static final byte[] STATE_HEADER = "DraraNex/private-retired/2\u0000".getBytes(TextCharsets.DEFAULT);
    public static final Set WHITESPACE_CODES = ByteArrays.toSet(new Integer[]{9, 10, 12, 13, 32});
    public final EncryptedStore storage;
    public final Task idGenerator;
    public final LinkedHashMap objects;
    public final HashSet withdrawn;
    // Readers name the withdrawn ids excludedIds.
    public final HashSet excludedIds;
    public final LinkedHashMap retired;
    public boolean needsFlush;
    public boolean closed;
    public boolean uncertain;
    public boolean writing;
    public List journal;
    public long nextOrder;

    public PrivateVault(EncryptedStore store) {
        this.storage = store;
        this.idGenerator = new IndexedTask(21);
        this.objects = new LinkedHashMap();
        this.withdrawn = this.excludedIds = new HashSet();
        this.retired = new LinkedHashMap();
        this.journal = DefaultServerNames.EMPTY;
        this.nextOrder = 1L;
        try {
            List entries = store.getEntries();
            if (entries.size() > 256) {
                throw new StorageException(StorageStatus.STORAGE);
            }
            ArrayList names = new ArrayList(CollectionUtil.sizeOrDefault(entries));
            Iterator entryIterator = entries.iterator();
            while (entryIterator.hasNext()) {
                names.add(((StoredRecord) entryIterator.next()).name);
            }
            if (Lists.toSet(names).size() != entries.size()) {
                throw new StorageException(StorageStatus.STORAGE);
            }
            StoredRecord first = (StoredRecord) Lists.firstOrNull(entries);
            if (Objects2.equal(first != null ? first.title : null, "DRARANEX_PRIVATE_STATE_V2")) {
                this.loadStateV2(entries);
            } else {
                Iterator entryIterator2 = entries.iterator();
                int index = 0;
                while (entryIterator2.hasNext()) {
                    this.replayRecord((StoredRecord) entryIterator2.next(), index + 1L);
                    index++;
                }
                this.nextOrder = entries.size() + 1L;
            }
            this.journal = Lists.copyOf(entries);
        } catch (Exception e) {
            Iterator iter = ResourceUtils.valuesIterator(this.objects);
            while (iter.hasNext()) {
                byte[] m = ((MediaPayload) iter.next()).bytes;
                Arrays.fill(m, 0, m.length, (byte) 0);
            }
            this.objects.clear();
            this.withdrawn.clear();
            this.retired.clear();
            ErrorReporter.report(StorageStatus.STORAGE);
        }
    }

    public final void checkState() {
        if (this.closed) {
            ErrorReporter.report(StorageStatus.CLOSED);
            return;
        }
        if (this.uncertain) {
            ErrorReporter.report(StorageStatus.UNCERTAIN);
        }
    }

    /** The same check under the name the gift filter uses. */
    public final void checkOpen() {
        this.checkState();
    }

    /** Fails unless the vault is open and certain, as every read requires. */
    public final void requireReadable() {
        this.checkState();
    }

    public final void checkNotClosing() {
        this.checkState();
        if (this.writing) {
            ErrorReporter.report(StorageStatus.STORAGE);
        }
    }

    public final void loadStateV2(List list2) {
        StoredRecord entry = (StoredRecord) Lists.first(list2);
        Map m = entry.fields;
        if (!Objects2.equal(entry.name, "dp-state:v2") || !Objects2.equal(m.keySet(), STATE_KEYS) || !Objects2.equal(m.get("version"), "2")) {
            ErrorReporter.report(StorageStatus.STORAGE);
            return;
        }
        this.nextOrder = ProtocolCodecs.parseLong((String) m.get("nextOrder"));
        String raw = (String) m.get("retiredCount");
        if (raw != null) {
            Integer parsed = StringsBase.parseIntOrNull(10, raw);
            if (parsed != null) {
                int count = (int) parsed;
                if (count < 0 || count >= 4097 || !Objects2.equal(String.valueOf(count), m.get("retiredCount")) || list2.size() + count - 1 > 4096 || list2.size() - 1 > 32) {
                    ErrorReporter.report(StorageStatus.STORAGE);
                    return;
                }
                byte[] payload = entry.getPayload();
                try {
                    if (payload.length != count * 56) {
                        throw new StorageException(StorageStatus.STORAGE);
                    }
                    ByteBuffer buf = ByteBuffer.wrap(payload);
                    HashSet seen = new HashSet();
                    String lower = "";
                    for (int index = 0; index < count; index++) {
                        UUID id = new UUID(buf.getLong(), buf.getLong());
                        String uuidText = id.toString();
                        byte[] hashBytes = new byte[32];
                        buf.get(hashBytes);
                        String fingerprint;
                        try {
                            fingerprint = ByteArrays.joinToString(hashBytes, new ByteFormatter(6));
                        } finally {
                            Arrays.fill(hashBytes, 0, 32, (byte) 0);
                        }
                        long order = buf.getLong();
                        // Retired ids must be sorted, and orders unique and below the next order
                        if (!ProtocolCodecs.isValidId(uuidText) || uuidText.compareTo(lower) <= 0 || order <= 0L || order >= this.nextOrder || !seen.add(order)) {
                            throw new StorageException(StorageStatus.STORAGE);
                        }
                        this.retired.put(uuidText, new RetiredRecord(order, fingerprint));
                        lower = uuidText;
                    }
                    Arrays.fill(payload, 0, payload.length, (byte) 0);
                    long lastOrder = 0L;
                    Iterator entryIterator = Lists.drop(list2, 1).iterator();
                    while (entryIterator.hasNext()) {
                        StoredRecord rec = (StoredRecord) entryIterator.next();
                        long order2 = ProtocolCodecs.parseLong((String) rec.fields.get("order"));
                        if (!rec.title.equals("DRARANEX_PRIVATE_OBJECT_V1") || this.retired.containsKey(rec.fields.get("id")) || order2 <= lastOrder || order2 >= this.nextOrder || !seen.add(order2)) {
                            ErrorReporter.report(StorageStatus.STORAGE);
                            return;
                        }
                        this.replayRecord(rec, order2);
                        lastOrder = order2;
                    }
                    this.needsFlush = true;
                    return;
                } finally {
                    Arrays.fill(payload, 0, payload.length, (byte) 0);
                }
            }
        }
        ErrorReporter.report(StorageStatus.STORAGE);
    }

    public final void replayRecord(StoredRecord entry, long order) {
        Map fields = entry.fields;
        String name = entry.name;
        if (!Objects2.equal(fields.get("version"), "1") || !Objects2.equal(fields.get("order"), String.valueOf(order))) {
            ErrorReporter.report(StorageStatus.STORAGE);
            return;
        }
        String id = (String) fields.get("id");
        if (id == null || !ProtocolCodecs.isValidId(id)) {
            ErrorReporter.report(StorageStatus.STORAGE);
            return;
        }
        byte[] bytes = entry.getPayload();
        try {
            if (entry.title.equals("DRARANEX_PRIVATE_OBJECT_V1")) {
                if (!Objects2.equal(fields.keySet(), OBJECT_KEYS) || !Objects2.equal(name, "dp-object:".concat(id)) || this.objects.containsKey(id) || this.objects.size() - this.withdrawn.size() >= 32) {
                    throw new StorageException(StorageStatus.STORAGE);
                }
                String titleStr = (String) MapUtil.getValueOrThrow(fields, "title");
                ProtocolCodecs.checkTitle(titleStr);
                IndexedIterator kindIter = new IndexedIterator(0, DocumentType.ENTRIES);
                DocumentType kind = null;
                while (kindIter.hasNext()) {
                    DocumentType candidate = (DocumentType) kindIter.next();
                    if (Objects2.equal(candidate.name(), fields.get("media"))) {
                        kind = candidate;
                        break;
                    }
                }
                if (kind == null) {
                    throw new StorageException(StorageStatus.STORAGE);
                }
                ProtocolCodecs.checkMedia(kind, bytes, false);
                if (!Objects2.equal(fields.get("size"), String.valueOf(bytes.length)) || !Objects2.equal(fields.get("sha256"), ProtocolCodecs.sha256Hex(bytes))) {
                    throw new StorageException(StorageStatus.STORAGE);
                }
                int size = bytes.length;
                String sha256 = (String) MapUtil.getValueOrThrow(fields, "sha256");
                ImageSource2 record = new ImageSource2(id, titleStr, kind, size, sha256, order);
                this.objects.put(id, new MediaPayload(record, bytes));
            } else {
                if (!entry.title.equals("DRARANEX_PRIVATE_WITHDRAW_V1")) {
                    throw new StorageException(StorageStatus.STORAGE);
                }
                if (!Objects2.equal(fields.keySet(), WITHDRAW_KEYS) || !Objects2.equal(name, "dp-withdraw:".concat(id)) || bytes.length != 0 || !this.objects.containsKey(id) || !this.withdrawn.add(id)) {
                    throw new StorageException(StorageStatus.STORAGE);
                }
            }
        } finally {
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
    }

    public final void appendJournal(ArrayList afterList, Operation commitOp) {
        this.writing = true;
        try {
            CommitOutcome outcome;
            try {
                if (!Objects2.equal(this.storage.getEntries(), this.journal)) {
                    this.uncertain = true;
                    throw new StorageException(StorageStatus.UNCERTAIN);
                }
                outcome = (CommitOutcome) commitOp.invoke(new VaultWriteGuard(22, this));
            } catch (Exception e) {
                this.uncertain = true;
                throw new StorageException(StorageStatus.UNCERTAIN);
            }
            switch (outcome.ordinal()) {
                case 0:
                case 1:
                    break;
                case 2:
                    throw new StorageException(StorageStatus.STORAGE);
                case 3:
                    this.uncertain = true;
                    throw new StorageException(StorageStatus.UNCERTAIN);
                default:
                    throw new ProtocolException2(0);
            }
            if (this.closed || this.uncertain) {
                throw new StorageException(this.closed ? StorageStatus.CLOSED : StorageStatus.UNCERTAIN);
            }
            boolean confirmed;
            try {
                confirmed = Objects2.equal(this.storage.getEntries(), afterList);
            } catch (Exception e) {
                confirmed = false;
            }
            if (!confirmed) {
                this.uncertain = true;
                throw new StorageException(StorageStatus.UNCERTAIN);
            }
            this.journal = Lists.copyOf(afterList);
        } finally {
            this.writing = false;
        }
    }

    public final void commitBatch(ArrayList afterList) {
        List current = this.journal;
        ArrayList items = new ArrayList(CollectionUtil.sizeOrDefault(current));
        for (Object item : current) {
            items.add(((StoredRecord) item).name);
        }
        Set expected = Lists.toSet(items);
        this.appendJournal(afterList, new VaultCommitStep(this.storage, expected, afterList, 5));
    }

    public final LinkedHashMap buildStateMap() {
        LinkedHashMap next = new LinkedHashMap(this.retired);
        Iterator withdrawnIt = this.withdrawn.iterator();
        while (withdrawnIt.hasNext()) {
            String id = (String) withdrawnIt.next();
            ImageSource2 source = ((MediaPayload) MapUtil.getValueOrThrow(this.objects, id)).media;
            String fingerprint = ProtocolCodecs.encodeEntry(source.title, source.kind, source.size, source.sha256);
            long order = source.order;
            next.put(id, new RetiredRecord(order, fingerprint));
        }
        return next;
    }

    public final ArrayList liveObjects() {
        ArrayList live = new ArrayList();
        for (Object element : this.journal) {
            StoredRecord it = (StoredRecord) element;
            if (it.title.equals("DRARANEX_PRIVATE_OBJECT_V1") && !Lists.contains(this.withdrawn, it.fields.get("id"))) {
                live.add(element);
            }
        }
        return live;
    }

    public final ImageSource2 insertObject(String title, DocumentType media, byte[] plaintext, String id) {
        this.checkNotClosing();
        if (this.objects.size() - this.withdrawn.size() >= 32) {
            ErrorReporter.report(StorageStatus.CAPACITY);
            return null;
        }
        int size = this.objects.size();
        Map retiredMap = this.retired;
        if (size + retiredMap.size() >= 4096) {
            ErrorReporter.report(StorageStatus.RETENTION_CAPACITY);
            return null;
        }
        if (this.nextOrder == Long.MAX_VALUE) {
            ErrorReporter.report(StorageStatus.RETENTION_CAPACITY);
            return null;
        }
        ProtocolCodecs.checkTitle(title);
        int length = plaintext.length;
        if (1 > length || length >= 262145) {
            ErrorReporter.report(StorageStatus.INVALID);
            return null;
        }
        byte[] bytes = Arrays.copyOf(plaintext, plaintext.length);
        try {
            String id2;
            ProtocolCodecs.checkMedia(media, bytes, true);
            try {
                id2 = id != null ? id : (String) this.idGenerator.run();
            } catch (Exception e) {
                throw new StorageException(StorageStatus.INVALID);
            }
            if (!ProtocolCodecs.isValidId(id2) || this.objects.containsKey(id2) || retiredMap.containsKey(id2)) {
                throw new StorageException(StorageStatus.INVALID);
            }
            ImageSource2 record = new ImageSource2(id2, title, media, bytes.length, ProtocolCodecs.sha256Hex(bytes), this.nextOrder);
            StoredRecord entry = new StoredRecord("dp-object:".concat(id2), "DRARANEX_PRIVATE_OBJECT_V1", ProtocolCodecs.metadataOf(record), bytes);
            if (!this.needsFlush && this.journal.size() < 256) {
                this.appendJournal(Lists.plus(this.journal, entry), new VaultAppendStep(this, entry, 8));
            } else {
                LinkedHashMap snapshot = this.buildStateMap();
                this.commitBatch(Lists.plus(Lists.concat(BackupChecks.singleton(encodeState(this.nextOrder + 1L, snapshot)), this.liveObjects()), entry));
                this.applyCompaction(snapshot);
            }
            this.objects.put(id2, new MediaPayload(record, bytes));
            this.nextOrder++;
            return record;
        } finally {
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
    }

    public final void applyCompaction(LinkedHashMap snapshot) {
        Iterator retiredKeys = snapshot.keySet().iterator();
        while (retiredKeys.hasNext()) {
            String id = (String) retiredKeys.next();
            MediaPayload payload = (MediaPayload) this.objects.remove(id);
            if (payload != null) {
                byte[] bytes = payload.bytes;
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }
        }
        this.withdrawn.clear();
        this.retired.clear();
        this.retired.putAll(snapshot);
        this.needsFlush = true;
    }

    public final synchronized VaultSnapshot snapshot() {
        this.checkState();
        Collection values = this.objects.values();
        IterableAdapter adapter = new IterableAdapter(1, values);
        MappingFunction toSource = new MappingFunction(5);
        TransformedIterable sources = new TransformedIterable(adapter, toSource);
        BoundPredicate isListed = new BoundPredicate(27, this);
        ItemSource listed = new ItemSource(sources, true, isListed);
        KeyExtractor selector = new KeyExtractor(25);
        List mediaList = SequenceOps.toList(new TransformedIterable(listed, selector, 1));
        int objectCount = this.objects.size();
        this.journal.size();
        this.withdrawn.size();
        this.retired.size();
        this.objects.size();
        this.retired.size();
        return new VaultSnapshot(mediaList, objectCount);
    }

    public final synchronized byte[] readObjectBytes(ImageSource2 ref) {
        this.checkState();
        if (!ProtocolCodecs.isValidId(ref.id)) {
            throw new StorageException(StorageStatus.INVALID);
        }
        MediaPayload payload = (MediaPayload) this.objects.get(ref.id);
        if (payload == null || this.withdrawn.contains(ref.id)) {
            payload = null;
        }
        if (payload == null) {
            throw new StorageException(StorageStatus.NOT_FOUND);
        }
        if (!payload.media.equals(ref)) {
            throw new StorageException(StorageStatus.INVALID);
        }
        byte[] bytes = payload.bytes;
        return Arrays.copyOf(bytes, bytes.length);
    }

    public final synchronized ImageSource2 putObject(String title, DocumentType media, byte[] plaintext) {
        return this.insertObject(title, media, plaintext, null);
    }

    public final synchronized void flush() {
        this.checkNotClosing();
        if (this.withdrawn.isEmpty()) {
            return;
        }
        this.withdrawn.size();
        LinkedHashMap snapshot = this.buildStateMap();
        this.commitBatch(Lists.concat(BackupChecks.singleton(encodeState(this.nextOrder, snapshot)), this.liveObjects()));
        this.applyCompaction(snapshot);
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
        Iterable values = this.objects.values();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            MediaPayload payload = (MediaPayload) it.next();
            byte[] bytes = payload.bytes;
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        this.objects.clear();
        this.withdrawn.clear();
        this.retired.clear();
        this.journal = DefaultServerNames.EMPTY;
    }

    public static StoredRecord encodeState(long nextOrder, LinkedHashMap retired) {
        // Each retired record: 16-byte UUID, 32-byte fingerprint, 8-byte order
        int dataSize = retired.size() * 56;
        byte[] data = new byte[dataSize];
        try {
            ByteBuffer buf = ByteBuffer.wrap(data);
            Iterator entryIterator = new TreeMap(retired).entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                RetiredRecord record = (RetiredRecord) entry.getValue();
                UUID uuid = UUID.fromString((String) entry.getKey());
                buf.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
                byte[] hashBytes = ProtocolCodecs.hexToBytes(record.fingerprint);
                try {
                    buf.put(hashBytes);
                } finally {
                    Arrays.fill(hashBytes, 0, hashBytes.length, (byte) 0);
                }
                buf.putLong(record.order);
            }
            return new StoredRecord("dp-state:v2", "DRARANEX_PRIVATE_STATE_V2", MapUtils.mapOf(
                    new ValuePair("version", "2"),
                    new ValuePair("nextOrder", String.valueOf(nextOrder)),
                    new ValuePair("retiredCount", String.valueOf(retired.size()))), data);
        } finally {
            Arrays.fill(data, 0, dataSize, (byte) 0);
        }
    }
}
