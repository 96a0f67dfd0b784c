/*
 * Bundles several one-argument functions selected by kind, each using the same tag string. Kinds
 * 0, 1, 3 and 5 compare or query without side effects. Kind 2 builds a session snapshot from a
 * vault's secrets. Kind 4, kind 6 and every other value test a map entry's nested key against the
 * tag and, on a match, zero that entry's byte arrays.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.draranex.app.DraraNexAccountActivity;

public final class MatchFunction implements Transform {
    public final int kind;
    public final String tag;

    public MatchFunction(int i, String str) {
        this.kind = i;
        this.tag = str;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        String str = this.tag;
        // Kinds 0 and 1 run the same code: the envelope's sender header and the tag go to
        // KotlinIntrinsics.k, whose result is returned.
        switch (i) {
            case 0: {
                ConnectionState session = (ConnectionState) obj;
                return KotlinIntrinsics.k(session.envelope.headers.get("sender"), str);
            }
            case 1: {
                ConnectionState session = (ConnectionState) obj;
                return KotlinIntrinsics.k(session.envelope.headers.get("sender"), str);
            }
            case 2: {
                SecureVault vault = (SecureVault) obj;
                int requestCode = DraraNexAccountActivity.INITIAL_FLAGS;
                // Java monitors are reentrant, so the inner synchronized on the same vault does
                // not block. The vault stays locked while the secrets are fetched and copied.
                synchronized (vault) {
                    WipeableSecrets secrets;
                    synchronized (vault) {
                        secrets = (WipeableSecrets) vault.execute(new ActionTask(vault, str, 6));
                    }
                    SecureSession4 snapshot;
                    try {
                        AccountSnapshot readData = vault.openDefaultStore(null);
                        char[] copyOf2;
                        // Each array is copied under the secrets' own lock, so the snapshot holds
                        // its own arrays once secrets.close() has run in the finally block.
                        synchronized (secrets) {
                            // Reading a closed secret is refused with AccountOperationException(CLOSED)
                            // rather than copying wiped data.
                            if (secrets.closed) {
                                throw new AccountOperationException(ProtocolErrorCode.CLOSED);
                            }
                            char[] copyOf = secrets.secretChars;
                            copyOf2 = Arrays.copyOf(copyOf, copyOf.length);
                        }
                        byte[] copyOf4;
                        // The same closed check is repeated for the byte secret, since each read
                        // takes the lock separately.
                        synchronized (secrets) {
                            if (secrets.closed) {
                                throw new AccountOperationException(ProtocolErrorCode.CLOSED);
                            }
                            byte[] copyOf3 = secrets.secretBytes;
                            copyOf4 = Arrays.copyOf(copyOf3, copyOf3.length);
                        }
                        snapshot = new SecureSession4(readData, copyOf2, copyOf4);
                    } finally {
                        // Runs whether the store read and copies succeed or throw, so the fetched
                        // secrets are closed on every path.
                        secrets.close();
                    }
                    return snapshot;
                }
            }
            case 3: {
                PersonContext person = (PersonContext) obj;
                // True when the loosely normalized name differs from the normalized tag, so a name
                // that matches the tag after normalization yields false.
                return !BinaryReader.normalizeLoose(person.name).equals(BinaryReader.normalizeLoose(str));
            }
            case 4: {
                Map.Entry entry = (Map.Entry) obj;
                Object value = entry.getValue();
                StoredRecord2 record = (StoredRecord2) value;
                // On a match the salt and wrapped arrays are overwritten with zeros in place,
                // skipping any that are null; the entry is still reported as matching.
                boolean equals = record.header.inner.key.equals(str);
                if (equals) {
                    byte[] bArr = record.salt;
                    if (bArr != null) {
                        Arrays.fill(bArr, 0, bArr.length, (byte)0x00);
                    }
                    byte[] iterate = record.wrapped;
                    if (iterate != null) {
                        Arrays.fill(iterate, 0, iterate.length, (byte)0x00);
                    }
                }
                return equals;
            }
            case 5: {
                MessageStatusSource channel = (MessageStatusSource) obj;
                return channel.messageStatus(str);
            }
            case 6: {
                Map.Entry entry2 = (Map.Entry) obj;
                Object value2 = entry2.getValue();
                EncryptedBlob blob = (EncryptedBlob) value2;
                boolean equals2 = blob.recipient.inner.key.equals(str);
                // Like kind 4, but the tag array is zeroed as well as salt and wrapped.
                if (equals2) {
                    byte[] bArr2 = blob.salt;
                    if (bArr2 != null) {
                        Arrays.fill(bArr2, 0, bArr2.length, (byte)0x00);
                    }
                    byte[] bArr3 = blob.wrapped;
                    if (bArr3 != null) {
                        Arrays.fill(bArr3, 0, bArr3.length, (byte)0x00);
                    }
                    byte[] bArr4 = blob.tag;
                    if (bArr4 != null) {
                        Arrays.fill(bArr4, 0, bArr4.length, (byte)0x00);
                    }
                }
                return equals2;
            }
            // Any kind other than 0 to 6 lands here; a match zeroes every byte array held in the
            // entries map and the cached bytes.
            default: {
                Map.Entry entry3 = (Map.Entry) obj;
                Object value3 = entry3.getValue();
                ResourceSpec spec = (ResourceSpec) value3;
                boolean equals3 = spec.context.inner.key.equals(str);
                if (equals3) {
                    Iterator it = spec.entries.values().iterator();
                    while (it.hasNext()) {
                        byte[] bArr5 = (byte[]) it.next();
                        Arrays.fill(bArr5, 0, bArr5.length, (byte)0x00);
                    }
                    byte[] bArr6 = spec.cachedBytes;
                    if (bArr6 != null) {
                        Arrays.fill(bArr6, 0, bArr6.length, (byte)0x00);
                    }
                }
                return equals3;
            }
        }
    }
}
