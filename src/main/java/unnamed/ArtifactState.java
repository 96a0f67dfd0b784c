/*
 * Immutable value of five flags. equals compares them one by one and hashCode combines them in the
 * same declared order, so two instances are equal exactly when all five flags match. toString
 * lists every flag by name.
 */
package unnamed;

public final class ArtifactState {

    public final boolean marker;

    public final boolean blob;

    public final boolean key;

    public final boolean markerTemp;

    public final boolean blobTemp;

    public ArtifactState(boolean marker, boolean blob, boolean key, boolean markerTemp, boolean blobTemp) {
        this.marker = marker;
        this.blob = blob;
        this.key = key;
        this.markerTemp = markerTemp;
        this.blobTemp = blobTemp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArtifactState)) {
            return false;
        }
        ArtifactState other = (ArtifactState) obj;
        if (this.marker != other.marker) {
            return false;
        }
        if (this.blob != other.blob) {
            return false;
        }
        if (this.key != other.key) {
            return false;
        }
        if (this.markerTemp != other.markerTemp) {
            return false;
        }
        return this.blobTemp == other.blobTemp;
    }

    @Override
    public final int hashCode() {
        // Starts from marker's hash times 31, folds in blob, key and markerTemp through
        // HashUtil.hashBoolean with factor 31, then adds blobTemp's hash; a new flag needs adding
        // here and in equals together.
        return Boolean.hashCode(this.blobTemp) + HashUtil.hashBoolean(HashUtil.hashBoolean(HashUtil.hashBoolean(Boolean.hashCode(this.marker) * 31, 31, this.blob), 31, this.key), 31, this.markerTemp);
    }

    @Override
    public final String toString() {
        return "ArtifactState(marker=" + this.marker + ", blob=" + this.blob + ", key=" + this.key + ", markerTemp="
                + this.markerTemp + ", blobTemp=" + this.blobTemp + ")";
    }
}
