/*
 * Keeps SLH-DSA key material in loosely typed fields. initialize() sets them up for signing from
 * private-key parameters, either bare or wrapped with a random source, or for verification from a
 * public key, and then rejects pre-hash parameter sets. scheduleTask() reads the running,
 * publicKey and request fields as an AtomicBoolean, a supplier and a holder, and hands the holder
 * two callbacks built on this object.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SlhDsaSigner {
    public static final byte[] zeroPair = {0, 0};
    public Object context;
    public Object buffer;
    public Object publicKey;
    public Object request;
    public Object root;
    public Object running;
    public Object secretKey;
    public Serializable options;
    public Serializable seed;

    public void initialize(ParameterSet2 parameters, boolean isForSigning) {
        SlhDsaParameters parameters2;
        // context is reset to the shared two-byte array on every initialize() call.
        this.context = zeroPair;
        if (isForSigning) {
            PublicKeyParameters privateKey;
            // Signing clears request. The key comes either from a SecureRandomSource's delegate,
            // which also supplies the random source kept in options, or from the parameters
            // directly, and options is then null.
            this.request = null;
            if (parameters instanceof SecureRandomSource) {
                SecureRandomSource source = (SecureRandomSource) parameters;
                privateKey = (PublicKeyParameters) source.delegate;
                this.running = privateKey;
                this.options = source.random;
            } else {
                privateKey = (PublicKeyParameters) parameters;
                this.running = privateKey;
                this.options = null;
            }
            // Each of the four key values is copied from the key, as seed, root, publicKey and
            // secretKey.
            this.seed = privateKey.copy(privateKey.seedAndRoot.first);
            PublicKeyParameters key2 = (PublicKeyParameters) this.running;
            this.root = key2.copy(key2.seedAndRoot.second);
            PublicKeyParameters key3 = (PublicKeyParameters) this.running;
            this.publicKey = key3.copy(key3.keyPair.first);
            PublicKeyParameters key4 = (PublicKeyParameters) this.running;
            this.secretKey = key4.copy(key4.keyPair.second);
            parameters2 = (SlhDsaParameters) ((PublicKeyParameters) this.running).parameters;
            // The working buffer length comes from the parameter set's config.
            this.buffer = new byte[parameters2.config.size()];
        } else {
            // Verification keeps the public key in request and clears the signing-only fields.
            EcPublicKey publicKey = (EcPublicKey) parameters;
            this.request = publicKey;
            this.running = null;
            this.options = null;
            this.seed = null;
            this.root = null;
            // Copies of the x and y coordinates go into publicKey and secretKey.
            this.publicKey = Objects2.copyOf(publicKey.xCoordinate);
            this.secretKey = Objects2.copyOf(((EcPublicKey) this.request).yCoordinate);
            parameters2 = (SlhDsaParameters) ((EcPublicKey) this.request).parameters;
        }
        // The check runs after the fields are set, so failing input still leaves them assigned.
        if (parameters2.preHashMode != 0) {
            ErrorReporter.fail("\"pure\" slh-dsa must use non pre-hash parameters");
        }
    }

    public void scheduleTask() {
        // Scheduling needs both the running flag to be true and the supplier to report true.
        if (((AtomicBoolean) this.running).get() && ((Boolean) ((SwitchSupplier) this.publicKey).get()).booleanValue()) {
            try {
                DualHolder holder = (DualHolder) this.request;
                ErrorSignalDispatch task = new ErrorSignalDispatch(this);
                // ErrorSignalPass and ErrorSignalDispatch both receive this object; startOnce is
                // given the pass first and the dispatch task second.
                holder.startOnce(new ErrorSignalPass(this), task);
            } catch (RejectedExecutionException e) {
                // the executor refused the task; it is simply not scheduled
            }
        }
    }
}
