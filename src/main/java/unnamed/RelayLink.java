/*
 * Holds a kind, code and url. toString never shows the code or url, only a fixed label for kind 0
 * or for any other kind.
 */
package unnamed;

public final class RelayLink {
    public final int kind;
    public final String code;
    public final String url;

    public RelayLink(int kind, String code, String url) {
        this.kind = kind;
        this.code = code;
        this.url = url;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0: {
                return "RelayOwnerEnrollmentLink(public-configuration)";
            }
            default: {
                return "RelayServiceRecovery(configuration)";
            }
        }
    }
}
