/*
 * Owns one of two kinds of closeable resources and releases them together. Kind 0 builds a
 * SecureCoordinator, passes it to a Dispatcher as its secret store, points the coordinator's
 * callback back at this bundle, and probes the dispatcher's clock. Kind 1 wraps a NoticeKeyBinding
 * together with its own copy of a byte array. close picks its steps by kind, and toString prints
 * only a fixed redacted label.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class SecureSessionBundle implements AutoCloseable {
    public final int kind;
    public final Object payload;
    public final AutoCloseable closeable;

    public SecureSessionBundle(IdentityKeyPair identityKeyPair, ArrayList arrayList, RosterMessage rosterMessage, ThrowHelpers throwHelpers, EncryptedStore encryptedStore, byte[] bArr, Task task) {
        this.kind = 0;
        // The coordinator must exist first because the dispatcher below receives it as its
        // SecretStore.
        this.closeable = new SecureCoordinator(identityKeyPair, arrayList, rosterMessage, bArr, task, NanoTimeFunction5.INSTANCE, ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1);
        Dispatcher dispatcher = null;
        try {
            // If building or starting the channel throws, the coordinator created above, and the
            // dispatcher if already built, are closed before rethrowing, so neither is left open.
            this.payload = dispatcher = new Dispatcher(identityKeyPair, arrayList, rosterMessage, throwHelpers, encryptedStore, bArr, (SecretStore) this.closeable, ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1, new TransportAction(0), 1088);
            SecureCoordinator secureCoordinator = (SecureCoordinator) this.closeable;
            secureCoordinator.callback = new DispatchTask6(2, this);
            Dispatcher.probeClock(dispatcher);
        } catch (Exception e) {
            ((SecureCoordinator) this.closeable).close();
            if (dispatcher != null) {
                dispatcher.close();
            }
            throw e;
        }
    }

    public SecureSessionBundle(NoticeKeyBinding noticeKeyBinding, byte[] bArr) {
        this.kind = 1;
        this.closeable = noticeKeyBinding;
        // Because of the copy, close wipes only this copy and never the caller's array, and later
        // changes by the caller do not reach the bundle.
        this.payload = Arrays.copyOf(bArr, bArr.length);
    }

    @Override
    public final void close() {
        int i = this.kind;
        Object obj = this.payload;
        AutoCloseable autoCloseable = this.closeable;
        switch (i) {
            // Kind 0 closes the coordinator before the dispatcher.
            case 0:
                ((SecureCoordinator) autoCloseable).close();
                ((Dispatcher) obj).close();
                return;
            default:
                ((NoticeKeyBinding) autoCloseable).close();
                byte[] bArr = (byte[]) obj;
                // The copied bytes are zeroed after the binding is closed.
                Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                return;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                // Each kind returns a fixed label, so no field contents appear in the string.
                return "CerchiaSecureCoordinator(REDACTED)";
            default:
                return "TableEntryNoticeSender(REDACTED)";
        }
    }
}
