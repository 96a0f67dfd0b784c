package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The notification rate limit: 16 tokens, 8 more per 1000 clock units, credited only while none is held. */
public class TokenBucketTest {
    @Test
    public void emptiesThenRefillsOnlyWhileNoTokenIsHeld() {
        long[] now = {0L};
        TokenBucket bucket = new TokenBucket(new Task() {
            @Override
            public Object invoke() {
                return now[0];
            }
        });
        for (int i = 0; i < 16; i++) {
            assertTrue(bucket.tryAcquire());
        }
        assertFalse(bucket.tryAcquire());
        now[0] = 1000L;
        assertFalse("time while tokens are held is not credited", bucket.tryAcquire());
        for (int i = 0; i < 16; i++) {
            bucket.release();
        }
        now[0] = 1250L;
        assertTrue(bucket.tryAcquire());
        assertTrue(bucket.tryAcquire());
        assertFalse(bucket.tryAcquire());
    }

    @Test
    public void releaseWithoutAcquireFails() {
        TokenBucket bucket = new TokenBucket(new Task() {
            @Override
            public Object invoke() {
                return 0L;
            }
        });
        assertThrows(IllegalStateException.class, bucket::release);
    }
}
