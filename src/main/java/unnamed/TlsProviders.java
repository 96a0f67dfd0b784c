package unnamed;

import java.security.Security;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Makes sure the library's security provider is registered before keys are used. */
public final class TlsProviders {
    private TlsProviders() {
    }

    public static synchronized void ensureLoaded() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
