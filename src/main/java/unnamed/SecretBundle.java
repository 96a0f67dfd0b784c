package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds secret material that is wiped on close. The kind selects the layout:
 * 0 = account read (byte arrays plus an account map), 1 = recovery route kit
 * (three byte arrays), 2 = opened note (characters plus optional content).
 */
public final class SecretBundle implements AutoCloseable {
    public final int kind;
    public final Object payload;
    public final Object secret;
    public Object extra;
    public boolean closed;

    public SecretBundle(byte[] bytes, byte[] secret, ArrayList accounts) {
        this.kind = 0;
        this.payload = Arrays.copyOf((byte[])bytes, (int)((byte[])bytes).length);
        this.secret = Arrays.copyOf((byte[])secret, (int)secret.length);
        int accountNumCapacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(accounts));
        if (accountNumCapacity < 16) {
            accountNumCapacity = 16;
        }
        Map accountsMap = new LinkedHashMap(accountNumCapacity);
        Iterator newValues = accounts.iterator();
        while (newValues.hasNext()) {
            AccountContactPin currentElement = (AccountContactPin)newValues.next();
            accountsMap.put(currentElement.accountName, currentElement);
        }
        this.extra = accountsMap;
    }

    public final synchronized boolean isOpen() {
        return !this.closed;
    }

    public final synchronized ArrayList listEntries() {
        if (this.closed) {
            throw new RecoveryWireException(RejectReason.CLOSED);
        }
        Iterable namesIter = ((CborArray)ListFactory.decode((byte[])this.secret, EntrySerializers.ENTRY_LIST)).items;
        ArrayList result = new ArrayList(CollectionUtil.sizeOrDefault(namesIter));
        for (CborValue each : (Iterable<CborValue>)namesIter) {
            result.add(CborConversions.convert(each));
        }
        return result;
    }

    @Override
    public final void close() {
        int n2 = this.kind;
        synchronized (this) {
            switch (n2) {
                case 0: {
                    this.closed = true;
                    byte[] lastElement = (byte[])this.payload;
                    Arrays.fill(lastElement, 0, lastElement.length, (byte)0);
                    byte[] lastElement2 = (byte[])this.secret;
                    Arrays.fill(lastElement2, 0, lastElement2.length, (byte)0);
                    this.extra = Empty2.INSTANCE;
                    return;
                }
                case 1: {
                    this.closed = true;
                    byte[] lastElement = (byte[])this.payload;
                    Arrays.fill(lastElement, 0, lastElement.length, (byte)0);
                    byte[] lastElement3 = (byte[])this.secret;
                    Arrays.fill(lastElement3, 0, lastElement3.length, (byte)0);
                    byte[] lastElement4 = (byte[])this.extra;
                    Arrays.fill(lastElement4, 0, lastElement4.length, (byte)0);
                    return;
                }
                default: {
                    this.closed = true;
                    char[] lastElement = (char[])this.secret;
                    Arrays.fill(lastElement, 0, lastElement.length, '\u0000');
                    NoteContent body = (NoteContent)this.extra;
                    if (body != null) {
                        body.close();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return "AccountPublicRead(REDACTED)";
            case 1:
                return "DormantRecoveryRouteKit(REDACTED)";
            default:
                return "OpenedNote(REDACTED)";
        }
    }

    public SecretBundle(byte[] bytes, byte[] secret, byte[] extra) {
        this.kind = 1;
        this.payload = Arrays.copyOf(bytes, bytes.length);
        this.secret = Arrays.copyOf(secret, secret.length);
        this.extra = Arrays.copyOf(extra, extra.length);
    }

    public SecretBundle(char[] secret, NoteLease meta, NoteContent content) {
        this.kind = 2;
        this.payload = meta;
        this.secret = Arrays.copyOf(secret, secret.length);
        this.extra = content != null ? content.copy() : null;
    }
}
