/*
 * Unchecked exception that carries an ErrorCodeEnum and uses the constant's name as its message.
 */
package unnamed;

public final class ErrorCodeException
extends RuntimeException {
    public final ErrorCodeEnum code;

    public ErrorCodeException(ErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum.name());
        this.code = errorCodeEnum;
    }
}
