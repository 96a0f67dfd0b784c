/*
 * Unsupported-operation exception that skips stack capture by returning itself from
 * fillInStackTrace.
 */
package unnamed;

public final class StacklessUnsupportedException extends UnsupportedOperationException
{
	@Override
	public final Throwable fillInStackTrace()
	{
		return this;
	}
}
