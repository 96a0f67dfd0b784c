package unnamed;

/**
 * A meeting link read from an owner's QR code, kept with the relay setup it was scanned for until
 * the relay configs are loaded.
 */
public final class ScanResult {
    public final Challenge2 account;
    public final String link;

    public ScanResult(Challenge2 account, String link) {
        this.account = account;
        this.link = link;
    }
}
