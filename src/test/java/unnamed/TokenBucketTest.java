package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The notification rate limit: 16 tokens, 8 more per 1000 clock units, credited only while none is held. */
public class TokenBucketTest {
    @Test
    public void emptiesThenRefillsOnlyWhileNoTokenIsHeld() {
        Clock clock = new Clock();
        TokenBucket bucket = new TokenBucket(clock);
        for (int i = 0; i < 16; i++) {
            assertTrue(bucket.tryAcquire());
        }
        assertFalse(bucket.tryAcquire());
        clock.now = 1000L;
        assertFalse("time while tokens are held is not credited", bucket.tryAcquire());
        for (int i = 0; i < 16; i++) {
            bucket.release();
        }
        clock.now = 1250L;
        assertTrue(bucket.tryAcquire());
        assertTrue(bucket.tryAcquire());
        assertFalse(bucket.tryAcquire());
    }

    @Test
    public void releaseWithoutAcquireFails() {
        TokenBucket bucket = new TokenBucket(new Clock());
        try {
            bucket.release();
            fail("a release without an acquire");
        } catch (IllegalStateException expected) {
        }
    }

    /** The bucket's clock, set by the test. */
    static final class Clock implements Task {
        long now;

        @Override
        public Object invoke() {
            return this.now;
        }
    }
}
