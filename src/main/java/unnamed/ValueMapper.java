/*
 * Maps one value to another, with the mapping chosen by the kind fixed at construction. The
 * mappings format bytes as two hex digits, describe relay endpoints, and build install owners or
 * relay identities from a ProfileSource. Others filter and format stack frames, take exception
 * causes, recycle bitmaps, copy page state, prune a stored entry or open a vault's default store.
 * Several kinds share the same code.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Iterator;

import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class ValueMapper implements Transform {
    public final int kind;

    public ValueMapper(int switchChecker) {
        this.kind = switchChecker;
    }

    @Override
    public final Object accept(Object obj) {
        switch (this.kind) {
            case 0: {
                // The mask turns the signed byte into 0 to 255, so byte -16 becomes 240 and prints
                // as "f0" instead of a negative number; StringUtils.padStart then pads the digits
                // to two characters.
                int value = ((Byte) obj).byteValue() & 0xff;
                BinaryReader.checkRadix(16);
                String toString = Integer.toString(value, 16);
                return StringUtils.padStart(2, toString);
            }
            case 1:
                return Unit.INSTANCE;
            case 2: {
                int requestCode = DraraNexRelaysActivity.requestCode;
                return Unit.INSTANCE;
            }
            case 3: {
                RelayServiceEndpoint it = (RelayServiceEndpoint) obj;
                int requestCode = DraraNexRelaysActivity.requestCode;
                // Name N, host H and port 443 give "N · H:443".
                return it.name + " \u00b7 " + it.host + ":" + it.port;
            }
            case 4: {
                int requestCode = DraraNexRelaysActivity.requestCode;
                return Unit.INSTANCE;
            }
            case 5: {
                ProfileSource it = (ProfileSource) obj;
                int requestCode = DraraNexRelaysActivity.requestCode;
                byte[] encoded = RelayInstallCodec.buildInstallOwner(RelayCredentials.buildAccountDescriptor(it.descriptor),
                        RelayCredentials.buildDeviceEpochCertificate(it.deviceCertificate)).encoded;
                // Returns a copy of the encoded bytes, so the caller cannot change the install
                // owner's own array; kind 6 returns the owner object itself.
                return Arrays.copyOf(encoded, encoded.length);
            }
            case 6: {
                ProfileSource it = (ProfileSource) obj;
                int requestCode = DraraNexRelaysActivity.requestCode;
                return RelayInstallCodec.buildInstallOwner(RelayCredentials.buildAccountDescriptor(it.descriptor),
                        RelayCredentials.buildDeviceEpochCertificate(it.deviceCertificate));
            }
            case 7: {
                PersonContext it2 = (PersonContext) obj;
                Long epoch = it2.metAt;
                // A missing metAt becomes Long.MAX_VALUE, which is at least as large as any real
                // value.
                return epoch == null ? Long.valueOf(Long.MAX_VALUE) : epoch;
            }
            case 8: {
                int value = ((Byte) obj).byteValue() & 0xff;
                BinaryReader.checkRadix(16);
                String toString2 = Integer.toString(value, 16);
                return StringUtils.padStart(2, toString2);
            }
            case 9:
                return Unit.INSTANCE;
            case 10:
                // The one-element array is the format arguments, and %02x gives two lowercase hex
                // digits, so byte -1 becomes "ff" and 5 becomes "05".
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
            case 11: {
                Throwable it4 = (Throwable) obj;
                // getCause returns null for a throwable that has no cause.
                return it4.getCause();
            }
            case 12: {
                // keeps only frames from the app's own packages
                StackTraceElement it = (StackTraceElement) obj;
                boolean z = false;
                String className = it.getClassName();
                if (!className.startsWith("org.draranex.")) {
                    String className2 = it.getClassName();
                    if (className2.startsWith("org.lssp.")) {
                        z = true;
                    }
                } else {
                    z = true;
                }
                return z;
            }
            case 13: {
                StackTraceElement it = (StackTraceElement) obj;
                String className = StringUtils.limitLength(96, it.getClassName());
                String methodName = it.getMethodName();
                // The class name is cut to 96 characters and the method name to 48; getLineNumber
                // is negative when no line is known, giving text such as "C.m:-1".
                return className + "." + StringUtils.limitLength(48, methodName) + ":" + it.getLineNumber();
            }
            case 14:
                return ((SessionSnapshot) obj).tag;
            case 15: {
                PumpSession it5 = (PumpSession) obj;
                return it5.lockToken;
            }
            case 16:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
            case 17: {
                // drops the first entry whose status is COPY or GONE
                Dispatcher channel = (Dispatcher) obj;
                // checkOpen runs under the session lock before the scan. The loop stops right
                // after removeEntry, so the iterator is never advanced after the store changes.
                // The result is true only if an entry was removed.
                ShareSession session1 = channel.currentSession();
                boolean z = false;
                synchronized (session1) {
                    session1.checkOpen();
                    Iterator iterator = session1.store.entries().iterator();
                    while (iterator.hasNext()) {
                        StoredRecord entry = (StoredRecord) iterator.next();
                        if (ByteArrays.asList(new String[]{"COPY", "GONE"}).contains(entry.state)) {
                            session1.removeEntry(entry);
                            z = true;
                            break;
                        }
                    }
                }
                return z;
            }
            case 18: {
                ProfileSource it = (ProfileSource) obj;
                return new RelayIdentity(RelayCredentials.buildAccountDescriptor(it.descriptor),
                        RelayCredentials.buildDeviceEpochCertificate(it.deviceCertificate));
            }
            case 19:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
            case 20:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 0xff)}, 1));
            case 21: {
                ImageSource2 source = (ImageSource2) obj;
                int requestCode = DraraNexTavoloActivity.requestCode;
                return source.title;
            }
            case 22: {
                Bitmap it6 = ((RenderedMedia) obj).bitmap;
                if (it6 != null) {
                    // A null bitmap is skipped; after recycle, the bitmap's pixels are released
                    // and it can no longer be drawn.
                    it6.recycle();
                }
                return Unit.INSTANCE;
            }
            case 23:
                // Kinds 23, 24, 26 and every unlisted kind all open the vault's default store with
                // a null argument.
                return ((SecureVault) obj).openDefaultStore(null);
            case 24:
                return ((SecureVault) obj).openDefaultStore(null);
            case 25: {
                TavoloPage it7 = (TavoloPage) obj;
                // Copies the page and sets the notice telling the user that the relay or
                // connections changed and should be checked before retrying; the final number
                // tells TavoloPage.copy which fields to take from the copy.
                return TavoloPage.copy(it7, null, null, null, null, null, null, null, null, null, false,
                        "Il relay o i collegamenti sono cambiati. Controlla la scelta e le persone prima di riprovare.",
                        null, null, null, null, 126975);
            }
            case 26:
                return ((SecureVault) obj).openDefaultStore(null);
            case 27: {
                Throwable it8 = (Throwable) obj;
                return it8.getCause();
            }
            case 28: {
                Throwable it4 = (Throwable) obj;
                return it4.getCause();
            }
            default:
                return ((SecureVault) obj).openDefaultStore(null);
        }
    }
}
