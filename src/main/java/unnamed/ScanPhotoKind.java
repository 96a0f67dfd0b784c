/*
 * Holds two immutable boolean flags, scan and photo, shown by toString as, for example,
 * Kind(scan=true, photo=false).
 */
package unnamed;

public final class ScanPhotoKind {
    public final boolean scan;

    public final boolean photo;

    @Override
    public final String toString() {
        return "Kind(scan=" + scan + ", photo=" + photo + ")";
    }

    public ScanPhotoKind(
            boolean scan,
            boolean photo
    ) {
        super();
        this.scan = scan;
        this.photo = photo;
    }
}
