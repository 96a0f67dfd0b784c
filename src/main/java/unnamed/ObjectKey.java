/*
 * Key that pairs an object id with a digest; two keys are equal when both strings match.
 */
package unnamed;

public final class ObjectKey {
    public final String digest;
    public final String objectId;

    /**
     * The constructor takes objectId first and digest second, the reverse of the field declaration
     * order.
     */
    public ObjectKey(String str, String str2) {
        this.objectId = str;
        this.digest = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObjectKey)) {
            return false;
        }
        ObjectKey objectKey = (ObjectKey) obj;
        return Objects2.areEqual(this.objectId, objectKey.objectId) && Objects2.areEqual(this.digest, objectKey.digest);
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes: digest hash plus 31 times objectId hash, so equal keys hash the
        // same; hashing a key with a null field throws NullPointerException.
        return this.digest.hashCode() + this.objectId.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Key(objectId=" + this.objectId + ", digest=" + this.digest + ")";
    }
}
