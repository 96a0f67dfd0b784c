package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * The contacts of the account, kept in a key-value store. A label is written under "label-" and the
 * contact key; a label written through an open meeting channel also records that channel's session
 * tag under "label-tag-", so it can be told from one the user typed in.
 */
public final class ContactStore {
    public final Store store;

    // The contacts' device-key records, kept in memory.
    private final java.util.ArrayList keys = new java.util.ArrayList();

    public final synchronized java.util.ArrayList keyRecords() {
        return new java.util.ArrayList(keys);
    }

    public final synchronized void addKeyRecord(KeyRecord record) {
        keys.add(record);
    }

    // The contacts adopted from introductions, by id; like the key records, kept in memory.
    private final java.util.LinkedHashMap contacts = new java.util.LinkedHashMap();

    /** Runs a step on the store; callers hold the store's monitor around it. */
    public final Object execute(Supplier step) {
        return step.invoke();
    }

    public final synchronized ContactRecord contact(String id) {
        return (ContactRecord) contacts.get(id);
    }

    public final synchronized void putContact(ContactRecord record) {
        contacts.put(record.id, record);
    }

    /** Saves an introduced account as a contact at generation 0, and files it under the label. */
    public final synchronized ContactRecord saveContact(String id, byte[] sender, byte[] recipient, Object source, String label, Object options, byte[] digest) {
        ContactRecord record = new ContactRecord(id, sender, recipient, source, label, options, digest, 0L);
        putContact(record);
        if (label != null) {
            setLabel(id, label, null);
        }
        return record;
    }

    public ContactStore(Store store) {
        this.store = store;
    }

    /** Forgets the contact: its label and the tag it was written with, where there are any. */
    public final synchronized void remove(String key) {
        java.util.LinkedHashSet deletes = new java.util.LinkedHashSet();
        for (String name : new String[]{"label-".concat(key), "label-tag-".concat(key)}) {
            if (this.store.contains(name)) {
                deletes.add(name);
            }
        }
        if (!deletes.isEmpty()) {
            this.store.writeBatch(deletes, java.util.Collections.emptyList(), new NoopSupplier(9));
        }
    }

    public final synchronized void setLabel(String key, String value, String tag) {
        this.store.put("label-".concat(key), value.getBytes(StandardCharsets.UTF_8));
        if (tag != null) {
            this.store.put("label-tag-".concat(key), tag.getBytes(StandardCharsets.UTF_8));
        } else if (this.store.contains("label-tag-".concat(key))) {
            this.store.writeBatch(SetUtils.setOf("label-tag-".concat(key)), java.util.Collections.emptyList(), new NoopSupplier(9));
        }
    }
}
