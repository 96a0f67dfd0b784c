/*
 * Holds a stage, a failure count and retry times beside a four-entry millisecond delay table; the
 * constructor accepts a starting stage only from 1 to 4.
 */
package unnamed;

public final class RetryBackoff {
	public static final long[] DELAYS_MILLIS = {1000, 2000, 4000, 5000};
	public final int initialStage;
	public int stage;
	public int failureCount;
	public long lastFailureTime;
	public long nextRetryTime;
	
	public RetryBackoff(int initialStage) {
		this.initialStage = initialStage;
		if (1 > initialStage || initialStage >= 5) {
			Requirements.fail("Failed requirement.");
			
			throw null;
		}
		this.stage = initialStage;
	}
}
