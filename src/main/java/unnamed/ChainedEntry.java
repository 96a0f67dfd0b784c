package unnamed;

/**
 * An entry linked into its owner's insertion-order ring. Entries with a reserved
 * key go in front of the owner's first regular entry; all others go at the end.
 */
public final class ChainedEntry extends ListNode
{
    public final EntryList owner;

    public ChainedEntry(EntryList owner, int hash, CharSequence key, CharSequence value, ListNode next)
    {
        super(hash, key);
        this.owner = owner;
        this.value = value;
        this.next = next;
        // Reserved keys are linked just before firstRegular. They stay ahead of every regular
        // entry and keep their insertion order among themselves.
        if (TextUtils2.isReservedKey(key))
        {
            after = owner.firstRegular;
            before = after.before;
        }
        else
        {
            after = owner.head;
            before = after.before;
            // If firstRegular still points at head, there is no regular entry yet, and this one
            // becomes the first.
            if (owner.firstRegular == owner.head)
            {
                owner.firstRegular = this;
            }
        }
        after.before = this;
        before.after = this;
    }

    @Override public void remove()
    {
        if (this == owner.firstRegular)
        {
            // If this is the last regular entry, after is head, which again means there are none.
            owner.firstRegular = after;
        }
        super.remove();
    }
}
