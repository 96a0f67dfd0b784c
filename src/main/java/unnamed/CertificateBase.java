package unnamed;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A small holder shared by several unrelated roles; mode says
 * which role an instance plays and which of the named fields its constructor fills:
 * <ul>
 * <li>2: a key pair, randomSource holding the public and key the private part;</li>
 * <li>5: a certificate issued by issuer under provider (CertificateHolder);</li>
 * <li>11 and 12: key generation parameters, key and randomSource set by the caller;</li>
 * <li>17: a parsed relay reply, frame and the raw bytes;</li>
 * <li>19 and 20: curve precomputation inputs, source and point;</li>
 * <li>21: a listener registry, one listener and a set of subscribers;</li>
 * <li>0: a record basis and its entries.</li>
 * </ul>
 * A reservation registry keeps lockedViews (owner to manager) and keysByManager (manager to its
 * intent keys) as identity maps, shared by every manager it was handed to.
 */
public class CertificateBase implements Transformer {
    public final int mode;
    public Object key;
    public Object randomSource;
    public Object frame;
    public Object bytes;
    public Object provider;
    public Object issuer;
    public Object source;
    public Object point;
    public Object listener;
    public Object subscribers;
    public Object basis;
    public Object entries;
    public Object session;
    public Object payload;
    public Object algorithm;
    public Object signature;
    public Object subject;
    public Object message;
    public Object throwable;
    public final Object lockedViews = new IdentityHashMap();
    public final Object keysByManager = new IdentityHashMap();

    public CertificateBase(Object first, Object second, int mode) {
        this.mode = mode;
        switch (mode) {
            case 2:
                this.randomSource = first;
                this.key = second;
                break;
            case 5:
                this.provider = first;
                this.issuer = second;
                break;
            case 17:
                this.frame = first;
                this.bytes = second;
                break;
            case 21:
                this.listener = first;
                this.subscribers = second != null ? second : new LinkedHashSet();
                break;
            default:
                this.source = first;
                this.point = second;
                break;
        }
    }

    public CertificateBase(int mode) {
        this(null, null, mode);
    }

    public CertificateBase(Object basis, Object entries) {
        this.mode = 0;
        this.basis = basis;
        this.entries = entries;
    }

    /**
     * Key usage check of a certificate; a certificate without a key usage extension allows
     * every usage. CertificateHolder reads the extension.
     */
    public boolean checkKeyUsage(int usage) {
        return true;
    }

    // Without a parsed certificate there is no encoding, extension, key info or subject name;
    // CertificateHolder gives them from its structure.
    public byte[] encode() throws java.io.IOException {
        throw new java.io.IOException("No certificate encoding");
    }

    public byte[] getExtensionValue(ObjectIdentifier oid) {
        return null;
    }

    public Asn1Item getPublicKeyInfo() {
        return null;
    }

    public String getSubjectName() {
        return null;
    }

    // What deferred readers of a holder ask for (SourceSupplier, DeferredComputation): the holder's
    // source, as it stands when asked.
    public Object current() {
        return this.source;
    }

    public Object evaluate(IdentityRecoveryCodec codec) {
        return current();
    }

    /** A reservation manager left: its owners and keys no longer count against the limits. */
    public final synchronized void unregister(Object manager) {
        onReset(manager);
        ((Map) keysByManager).remove(manager);
    }

    /** Drops every owner the manager held, keeping the manager registered. */
    public final synchronized void onReset(Object manager) {
        Iterator it = ((Map) lockedViews).values().iterator();
        while (it.hasNext()) {
            if (it.next() == manager) {
                it.remove();
            }
        }
        Set keys = (Set) ((Map) keysByManager).get(manager);
        if (keys != null) {
            keys.clear();
        }
    }

    /**
     * The precomputations of modes 19 and 20, for the point in point: 19 maps it by the
     * endomorphism in source (kept while the endomorphism stays the same), 20 builds the table of
     * the fixed-point comb over the curve in source (kept once it is wide enough).
     */
    @Override
    public Flags transform(Flags existing) {
        CodeBlock p = (CodeBlock) this.point;
        switch (this.mode) {
            case 19: {
                ScalarSplitter endomorphism = (ScalarSplitter) this.source;
                if (existing instanceof ContextHolder && ((ContextHolder) existing).context == endomorphism
                        && ((ContextHolder) existing).state != null) {
                    return existing;
                }
                ContextHolder result = new ContextHolder();
                result.context = endomorphism;
                result.state = endomorphism.map(p);
                return result;
            }
            case 20: {
                CurveBase curve = (CurveBase) this.source;
                int bits = FieldElement.orderBitLength(curve);
                int width = bits > 250 ? 6 : 5;
                int n = 1 << width;
                if (existing instanceof ProbeState && ((ProbeState) existing).handler != null
                        && ((ProbeState) existing).handler.rowCount() >= n) {
                    return existing;
                }
                int d = (bits + width - 1) / width;
                // pow2[i] is p times 2^(d*i); the last entry is the comb's offset, p minus pow2[1].
                CodeBlock[] pow2 = new CodeBlock[width + 1];
                pow2[0] = p;
                for (int i = 1; i < width; i++) {
                    pow2[i] = pow2[i - 1].timesPow2(d);
                }
                pow2[width] = pow2[0].add(pow2[1].negate());
                curve.normalizeAll(pow2, 0, pow2.length, null);
                CodeBlock[] table = new CodeBlock[n];
                table[0] = pow2[0];
                for (int bit = width - 1; bit >= 0; bit--) {
                    CodeBlock step = pow2[bit];
                    int stride = 1 << bit;
                    for (int i = stride; i < n; i += stride << 1) {
                        table[i] = table[i - stride].add(step);
                    }
                }
                curve.normalizeAll(table, 0, n, null);
                ProbeState result = new ProbeState();
                result.handler = curve.createLookupTable(table, n);
                result.config = pow2[width];
                result.attempts = width;
                return result;
            }
            default:
                throw new UnsupportedOperationException("no precomputation for mode " + this.mode);
        }
    }
}
