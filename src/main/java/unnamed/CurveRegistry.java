/*
 * Keeps three static tables keyed by curve names and object identifiers, filled for three curves
 * when the class loads. register writes all three, so a normalized name leads to its identifier,
 * and the identifier leads back to the original name and its parameters.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Hashtable;

public abstract class CurveRegistry {

    static {
        CurveOid sm2Params = new CurveOid(10);
        CurveOid wapiParams = new CurveOid(11);
        // Hashtable rejects null keys and values, so a null oid or params makes register throw
        // NullPointerException.
        byName = new Hashtable<String, ObjectIdentifier>();
        params = new Hashtable<ObjectIdentifier, LazyPair>();
        names = new Hashtable<ObjectIdentifier, String>();

        register("wapip192v1", CurveParams.WAPIP192V1, wapiParams);
        register("wapi192v1", CurveParams.WAPI192V1, wapiParams);
        register("sm2p256v1", CurveParams.SM2P256V1, sm2Params);
    }

    public static void register(String name, ObjectIdentifier oid, LazyPair params) {
        CurveRegistry.byName.put(TextUtil.normalize(name), oid);
        CurveRegistry.names.put(oid, name);
        CurveRegistry.params.put(oid, params);
    }

    public static BigInteger hexToBigInteger(String s) {
        // Signum 1 reads the decoded bytes as a non-negative magnitude: a single byte 0xff gives
        // 255, not -1.
        return new BigInteger(1, HexCodec.decode(s));
    }

    public static final Hashtable params;

    public static final Hashtable names;

    public static final Hashtable byName;
}
