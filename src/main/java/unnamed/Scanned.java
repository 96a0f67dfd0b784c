package unnamed;

/**
 * Value pair of a link and an account. The account must be non-null.
 */
public final class Scanned {
    public final String link;
    public final Challenge2 account;

    public Scanned(String link, Challenge2 account) {
        account.getClass();
        this.link = link;
        this.account = account;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Scanned) {
                Scanned scanned = (Scanned) obj;
                if (this.link.equals(scanned.link) && Objects2.equal(this.account, scanned.account)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Hash is link hash times 31 plus the account hash.
     */
    public int hashCode() {
        return this.account.hashCode() + (this.link.hashCode() * 31);
    }

    public String toString() {
        return "Scanned(link=" + this.link + ", account=" + this.account + ")";
    }
}
