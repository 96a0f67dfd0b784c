package unnamed;

/** The account a meeting pairs with: its id and the serial of its current key; equal when both are. */
public final class MeetingAccount {
    public final String id;
    public final long serial;

    public MeetingAccount(String id, long serial) {
        this.id = id;
        this.serial = serial;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof MeetingAccount && ((MeetingAccount) other).serial == serial
                && ((MeetingAccount) other).id.equals(id);
    }

    @Override
    public final int hashCode() {
        return id.hashCode() * 31 + Long.hashCode(serial);
    }

    @Override
    public final String toString() {
        return "MeetingAccount(REDACTED)";
    }
}
