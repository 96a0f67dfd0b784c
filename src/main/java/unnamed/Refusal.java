/*
 * Holds a non-null refusal reason, checked at construction, and prints it as Refused(reason).
 */
package unnamed;

public final class Refusal extends Curve25519Field {
    public final ErrorCodeEnum reason;

    public Refusal(ErrorCodeEnum errorCodeEnum) {
        super();
        errorCodeEnum.getClass();
        this.reason = errorCodeEnum;
    }

    @Override
    public final String toString() {
        return "Refused(" + reason + ')';
    }
}
