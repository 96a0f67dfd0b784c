package unnamed;


import java.util.WeakHashMap;

public abstract class SharableHandlerBase implements ChannelHandler {

	public boolean flagged;

	/**
	 * @return {@code true} if and only if the user can share the instance of this handler
	 *         with multiple {@link io.netty.channel.ChannelPipeline}s.
	 */
	public final boolean isSharable() {
		// Cache the result of {@link SharableMarker} annotation checking.
		final Class<?> clazz = getClass();
		var tc = ThreadLocalStore.a();
		// The cache is per thread context, so no lock is needed.
		var cache = tc.sharableByClass;
		if(cache == null) {
			// Weak keys do not keep handler classes alive.
			cache = new WeakHashMap<Class<?>,Boolean>(4);
			tc.sharableByClass = cache;
		}

		Boolean sharable = (Boolean)cache.get(clazz);
		if(sharable == null) {
			// The annotation is looked up once per class per thread.
			sharable = clazz.isAnnotationPresent(SharableMarker.class);
			cache.put(clazz, sharable);
		}
		return sharable;
	}

	/**
	 * Forwards the exception to {@link Connection3#reportException(Throwable)}.
	 *
	 * @param ctx
	 *            the {@link HandlerContext} which was passed the specified {@link Throwable}
	 * @param cause
	 *            the {@link Throwable} to handle
	 */
	@MethodMarker
	@Deprecated
	@Override
	public void exceptionCaught(HandlerContext ctx, Throwable cause) throws HintedException {
		((Connection3)ctx).reportException(cause);
	}

	@Override
	public void handlerAdded(HandlerContext ctx) throws HintedException {
		// NOOP
	}

	@Override
	public void handlerRemoved(HandlerContext ctx) {
		// NOOP
	}
}
