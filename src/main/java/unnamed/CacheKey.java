/*
 * Immutable key made of a domain, a length and a hex digest; equals, hashCode and toString each
 * use all three fields.
 */
package unnamed;

public final class CacheKey {
  public final String domain;
  public final int length;
  public final String digestHex;

  public CacheKey(int length, String domain, String digestHex) {
    super();
    // Throws NullPointerException on a null domain before any field is assigned.
    domain.getClass();
    this.domain = domain;
    this.length = length;
    this.digestHex = digestHex;
  }

  @Override
  public final boolean equals(Object other) {
    if (this != other) {
      if (other instanceof CacheKey) {
        CacheKey that = (CacheKey)other;
        // Length compares by value, domain through Objects2.areEqual, and digestHex through its
        // own equals.
        if (Objects2.areEqual(domain, that.domain) && length == that.length && digestHex.equals(that.digestHex)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public final int hashCode() {
    int hash = HashUtil.hashInts(0, this.domain.hashCode() * 31, 31);
    int hash1 = HashUtil.hashInts(this.length, hash, 31);
    return this.digestHex.hashCode() + hash1;
  }

  @Override
  public final String toString() {
    // The offset shown is always the literal 0; the class has no offset field.
    return ResourceUtils.appendTwo((new StringBuilder("CacheKey(domain=")).append(this.domain).append(", offset=").append("0").append(", length=").append(this.length).append(", digestHex="), this.digestHex, ")");
  }
}
