package unnamed;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Decompiled lazy-value lambdas picked by mode. The value is made on the first get() and then
 * kept. Mode 27 is the TLS context of the relay setup: the platform's default key and trust
 * managers, which check the relay's certificate chain.
 */
public final class CompositeObject implements Supplier {
    public final int mode;
    private Object value;

    public CompositeObject(int mode) {
        this.mode = mode;
    }

    @Override
    public synchronized Object get() {
        if (this.value == null) {
            this.value = create();
        }
        return this.value;
    }

    private Object create() {
        switch (this.mode) {
            case 27:
                try {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, null, null);
                    return context;
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            default:
                throw new IllegalStateException("CompositeObject mode " + this.mode);
        }
    }
}
