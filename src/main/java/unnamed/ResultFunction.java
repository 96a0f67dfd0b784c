/*
 * Callback that, given a ProfileSource, calls Clamp.dispatch with fields of the captured
 * SyncSession2, the stored data, offset, iv and callback, the profile's value and a fixed 0 as
 * third argument.
 */
package unnamed;

/** Passes the given ProfileSource, the session state and the stored arguments on to Clamp.dispatch. */
public final class ResultFunction implements Action2 {
	public final SyncSession2 context;
	public final byte[] data;
	public final int offset;
	public final byte[] iv;
	public final Route callback;

	public ResultFunction(SyncSession2 context, byte[] data, int offset, byte[] iv, Route callback) {
		this.context = context;
		this.data = data;
		this.offset = offset;
		this.iv = iv;
		this.callback = callback;
	}

	@Override
	public final Object apply(Object profileResult) {
		// Any input that is not a ProfileSource throws ClassCastException here.
		ProfileSource profile = (ProfileSource) profileResult;
		SyncSession2 ctx = context;
		// tracker.current() is read when apply runs, not when this object was built.
		return Clamp.dispatch(
				ctx.account,
				ctx.clock,
				0,
				data,
				offset,
				iv,
				ctx.tracker.current(),
				ctx.routeState,
				profile.value,
				ctx.resources,
				callback);
	}
}
