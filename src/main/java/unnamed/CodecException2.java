/*
 * Unchecked argument exception that carries a wire error code along with the message and cause.
 */
package unnamed;

public final class CodecException2 extends IllegalArgumentException
{
	public final WireErrorCode code;

	public CodecException2(WireErrorCode code, String message, Exception ex)
	{
		super(message, ex);
		this.code = code;
	}
}
