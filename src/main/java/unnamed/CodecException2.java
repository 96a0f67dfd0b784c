package unnamed;

/**
 * Argument error that carries an ErrorCode along with the message and cause.
 */
public final class CodecException2 extends IllegalArgumentException
{
	public final ErrorCode code;

	public CodecException2(ErrorCode code, String message, Exception ex)
	{
		super(message, ex);
		this.code = code;
	}
}
