/*
 * Holds two nullable handles and a started flag, compared and hashed by all three. Bits of the
 * constructor's third argument can drop either handle or set started to false.
 */
package unnamed;

public final class RouteRequest {

	// Nullable.
	public final Handle route;
	// Nullable.
	public final CancellableHandle pending;
	public final boolean started;

	// Bits in defaults: 1 drops the route, 2 drops the pending handle, 4 clears started.
	public RouteRequest(Handle route, CancellableHandle pending, int defaults) {
		Handle routeValue = (defaults & 1) != 0 ? null : route;
		CancellableHandle pendingValue = (defaults & 2) != 0 ? null : pending;
		// started is true unless bit 4 is set; defaults 5 gives a null route, the given pending
		// handle and started false.
		boolean startedValue = (defaults & 4) == 0;
		this.route = routeValue;
		this.pending = pendingValue;
		this.started = startedValue;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RouteRequest)) {
			return false;
		}
		RouteRequest other = (RouteRequest) o;
		if (!Equality.areEqual(route, other.route)) {
			return false;
		}
		if (!Equality.areEqual(pending, other.pending)) {
			return false;
		}
		return started == other.started;
	}

	@Override
	public final int hashCode() {
		// Null handles count as 0, so a request built with defaults 3 hashes only its started
		// flag.
		int result = (route == null ? 0 : route.hashCode()) * 31;
		result = (result + (pending != null ? pending.hashCode() : 0)) * 31;
		return Boolean.hashCode(started) + result;
	}

	@Override
	public final String toString() {
		return "Request(route=" + route + ", pending=" + pending + ", start=" + started + ")";
	}

}
