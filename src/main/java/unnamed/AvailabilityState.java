/*
 * Enumerates three availability outcomes: unsupported, unavailable and busy.
 */
package unnamed;

public enum AvailabilityState {
	UNSUPPORTED,
	UNAVAILABLE,
	BUSY
}
