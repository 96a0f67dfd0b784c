/*
 * Contract for a keyed byte transform that is applied, run, sized and reset.
 */
package unnamed;

public interface ByteTransform {
    void applyState(KeyMaterial keyMaterial, boolean z);

    int transform(int i, int i2, byte[] bArr, byte[] bArr2);

    int size();

    void reset();
}
