/*
 * Provides one-argument transforms selected by kind. They include predicates on guards and leases,
 * wipes of byte arrays and recycling of bitmaps, accessors for pairs and holders, and vault
 * pass-throughs. Others return fixed user messages or format a byte as hex. Many kinds call
 * getClass on their input first, so a null input throws NullPointerException before any work.
 * ActionTask kind 14 submits kind 12 to read the current AccountSnapshot from a vault.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexLockActivity;

public final class MultiFunction2 implements Transform {
    public final int kind;

    public MultiFunction2(int kind) {
        this.kind = kind;
    }

    @Override // unnamed.Transform
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                // Returns true once the guard is no longer active.
                RecoveryGuard recoveryGuard = (RecoveryGuard) obj;
                recoveryGuard.getClass();
                return Boolean.valueOf(!recoveryGuard.active.get());
            // Returns true once the lease is no longer open.
            case 1:
                AccountLiveLease accountLiveLease = (AccountLiveLease) obj;
                accountLiveLease.getClass();
                return Boolean.valueOf(!accountLiveLease.open.get());
            // Wipes the pair's byte array and recycles its bitmap when there is one. A null bitmap
            // is allowed, but a null pair is not.
            case 2:
                ValuePair valuePair = (ValuePair) obj;
                Set set = DraraNexActivity.PAGE_NAMES;
                valuePair.getClass();
                ByteArrays.wipe((byte[]) valuePair.first);
                Bitmap bitmap = (Bitmap) valuePair.second;
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return Unit.INSTANCE;
            case 3:
                byte[] bytes = (byte[]) obj;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                bytes.getClass();
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                return Unit.INSTANCE;
            // Kinds 4 and 5 ignore the input and return Unit.
            case 4:
                Set set2 = DraraNexActivity.PAGE_NAMES;
                return Unit.INSTANCE;
            case 5:
                Set set3 = DraraNexActivity.PAGE_NAMES;
                return Unit.INSTANCE;
            case 6:
                ValueHolder valueHolder = (ValueHolder) obj;
                Set set4 = DraraNexActivity.PAGE_NAMES;
                valueHolder.getClass();
                return valueHolder.value;
            case 7:
                String str = (String) obj;
                Set set5 = DraraNexActivity.PAGE_NAMES;
                str.getClass();
                return Unit.INSTANCE;
            case 8:
                ImageFrame imageFrame = (ImageFrame) obj;
                Set set6 = DraraNexActivity.PAGE_NAMES;
                imageFrame.getClass();
                imageFrame.bitmap.recycle();
                return Unit.INSTANCE;
            // Kinds 9 through 12 do the same thing: each opens the vault's default store with a
            // null argument and returns the result.
            case 9:
                SecureVault secureVault = (SecureVault) obj;
                secureVault.getClass();
                return secureVault.openDefaultStore(null);
            case 10:
                SecureVault secureVault2 = (SecureVault) obj;
                secureVault2.getClass();
                return secureVault2.openDefaultStore(null);
            case 11:
                SecureVault secureVault3 = (SecureVault) obj;
                secureVault3.getClass();
                return secureVault3.openDefaultStore(null);
            case 12:
                SecureVault secureVault4 = (SecureVault) obj;
                secureVault4.getClass();
                return secureVault4.openDefaultStore(null);
            case 13:
                View view = (View) obj;
                int lockFlags = DraraNexLockActivity.ROOT_FLAGS;
                view.getClass();
                return Unit.INSTANCE;
            // Kinds 14, 17 and the default return the vault itself after the null check.
            case 14:
                SecureVault secureVault5 = (SecureVault) obj;
                secureVault5.getClass();
                return secureVault5;
            case 15:
                ((MeetingSnapshot) obj).getClass();
                return Unit.INSTANCE;
            // Joins the serialized descriptor and the serialized certificate, descriptor first,
            // and pairs the bytes with the identity key pair. Kind 25 concatenates the same two
            // serializations in the same order and wraps them through ExceptionUtil.wrap, without
            // the key.
            case 16:
                byte[][] parts = new byte[2][];
                ProfileSource source = (ProfileSource) obj;
                source.getClass();
                parts[0] = IdentityRecoveryCodec.serializeAccountDescriptor(source.descriptor);
                parts[1] = IdentityRecoveryCodec.serializeDeviceEpochCertificate(source.certificate);
                byte[] joined = ProtocolCodecs.concatArrays(parts);
                IdentityKeyPair accountHandle = source.identity;
                return new ValuePair(joined, accountHandle);
            case 17:
                SecureVault secureVault6 = (SecureVault) obj;
                secureVault6.getClass();
                return secureVault6;
            // Kinds 18 and 19 map an exception to a fixed message saying the meeting can be
            // resumed. The exception is only null-checked.
            case 18:
                ((Exception) obj).getClass();
                return "Non riusciamo a rileggere il collegamento. Puoi riprendere questo incontro.";
            case 19:
                ((Exception) obj).getClass();
                return "La connessione si è interrotta. Puoi riprendere questo incontro.";
            case 20:
                // Formats one byte as two lowercase hex digits. Masking with 255 turns a negative
                // byte into the range 0 to 255, so byte -1 gives ff and 10 gives 0a.
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            // Kinds 21 to 24 ignore the input entirely and do not even check it for null.
            case 21:
                return Unit.INSTANCE;
            case 22:
                return Unit.INSTANCE;
            case 23:
                return Unit.INSTANCE;
            case 24:
                return Unit.INSTANCE;
            case 25:
                ProfileSource profile = (ProfileSource) obj;
                profile.getClass();
                return ExceptionUtil.wrap(ByteArrays.concat(IdentityRecoveryCodec.serializeAccountDescriptor(profile.descriptor), IdentityRecoveryCodec.serializeDeviceEpochCertificate(profile.certificate)));
            case 26:
                ((List) obj).getClass();
                return Unit.INSTANCE;
            // Kinds 27 and 28 return the pair's first or second element. The cast throws
            // ClassCastException if that element is not Comparable.
            case 27:
                ValuePair firstPair = (ValuePair) obj;
                firstPair.getClass();
                return (Comparable) firstPair.first;
            case 28:
                ValuePair secondPair = (ValuePair) obj;
                secondPair.getClass();
                return (Comparable) secondPair.second;
            default:
                SecureVault secureVault7 = (SecureVault) obj;
                secureVault7.getClass();
                return secureVault7;
        }
    }
}
