/*
 * Interface with three getters returning HexDigest, CborMap and RelationEndpoints values.
 */
package unnamed;

public interface ServiceHost {
    HexDigest getSettings();
    CborMap getCodec();
    RelationEndpoints getClock();
}
