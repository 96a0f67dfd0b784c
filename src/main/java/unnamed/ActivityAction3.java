package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

public final class ActivityAction3 implements Action2 {
    public final SocialTableSnapshot bridge;
    public final int kind;

    public ActivityAction3(SocialTableSnapshot tableSeatRequest, int kind) {
        this.kind = kind;
        this.bridge = tableSeatRequest;
    }

    /**
     * Both kinds do the same thing. They require a non-null Entry and return the bridge's
     * alias for its account id. The DEFAULT_ZERO read does not affect the result.
     */
    @Override // unnamed.Action2
    public final Object transform(Object obj) {
        switch (this.kind) {
            case 0: {
                int zero = DraraNexTavoloActivity.DEFAULT_ZERO;
                ((Entry) obj).getClass();
                return this.bridge.aliasFor(((Entry) obj).accountId);
            }
            default: {
                int zero = DraraNexTavoloActivity.DEFAULT_ZERO;
                ((Entry) obj).getClass();
                return this.bridge.aliasFor(((Entry) obj).accountId);
            }
        }
    }
}
