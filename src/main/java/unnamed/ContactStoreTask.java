package unnamed;

/**
 * A step run on the contact store under its monitor, chosen by mode. Mode 3 renews the contact a
 * renewal binding names at the binding's generation; it gives the renewed record, or null when no
 * such contact is saved.
 */
public final class ContactStoreTask implements Task {
    public final ContactStore store;
    public final ContactRenewalBinding binding;
    public final int mode;

    public ContactStoreTask(ContactStore store, ContactRenewalBinding binding, int mode) {
        this.store = store;
        this.binding = binding;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (this.mode != 3) {
            throw new IllegalStateException("ContactStoreTask mode " + this.mode);
        }
        ContactRecord current = this.store.contact(this.binding.peerId);
        if (current == null) {
            return null;
        }
        ContactRecord renewed = current.renewed(this.binding.generation);
        this.store.putContact(renewed);
        return renewed;
    }
}
