package unnamed;

/**
 * One-argument references to the table manager's checks; the last constructor argument picks
 * the member: 23 participantAllowed(Entry), 24 contactsForService(String).
 */
public final class Gateway extends lj0 implements Transform {
    public final int selector;

    public Gateway(int arity, Object target, Class owner, String name, String desc, int selector) {
        super(arity, target, owner, name, desc);
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        SocialTableManager manager = (SocialTableManager) this.receiver;
        if (this.selector == 23) {
            return manager.participantAllowed((Entry) value);
        }
        return manager.contactsForService((String) value);
    }
}
