/*
 * Size-class policy over a shared bucket table of steps of 16 below 512, followed by powers of
 * two. The constructor maps fixed bounds of 64, 65536 and 2048 to table indexes through index.
 * getSource then hands those indexes and bounds to a StepAdjuster.
 */
package unnamed;

import java.util.ArrayList;

public final class SizeClassPolicy extends MessageReadConfig {
    public static final int[] BUCKET_SIZES;

    static {
        ArrayList sizes = new ArrayList();

        for (int i = 16; i < 512; i += 16) {
            sizes.add(i);
        }

        // Doubling stops once the shift overflows to a negative value, so the last bucket is 2^30
        // and the table holds 31 + 22 = 53 sizes.
        for (int i = 512; i > 0; i <<= 1) {
            sizes.add(i);
        }

        BUCKET_SIZES = new int[sizes.size()];

        for (int i = 0; i < BUCKET_SIZES.length; i++) {
            BUCKET_SIZES[i] = (Integer) sizes.get(i);
        }

        new SizeClassPolicy();
    }

    public final int minimumIndex;
    public final int maximumIndex;
    public final int sizeLimitIndex;
    public final int minimum;
    public final int maximum;

    public SizeClassPolicy() {
        Utils.requirePositiveInt(64, "minimum");
        int minIndex = index(64);
        // The minimum rounds up to a bucket, while the maximum and the limit round down; all three
        // bounds are in the table, so their indexes stay 3, 38 and 33.
        if (BUCKET_SIZES[minIndex] < 64) {
            minIndex++;
        }
        this.minimumIndex = minIndex;

        int maxIndex = index(65536);
        if (BUCKET_SIZES[maxIndex] > 65536) {
            maxIndex--;
        }
        this.maximumIndex = maxIndex;

        int limitIndex = index(2048);
        if (BUCKET_SIZES[limitIndex] > 2048) {
            limitIndex--;
        }
        this.sizeLimitIndex = limitIndex;

        this.minimum = 64;
        this.maximum = 65536;
    }

    // Binary search for the bucket index that fits x.
    public static int index(int x) {
        int m = BUCKET_SIZES.length - 1;
        int l = 0;

        while (true) {
            if (m < l) {
                return l;
            }

            if (m == l) {
                return m;
            }

            // This parses as (l + m) >>> 1. For x = 64, the search narrows to mid 2 (48), and
            // since 64 is not above bucket 3, it returns 3.
            int mid = l + m >>> 1;
            int n = BUCKET_SIZES[mid];
            int next = mid + 1;
            if (x > BUCKET_SIZES[next]) {
                l = next;
                continue;
            }

            if (x < n) {
                m = mid - 1;
                continue;
            }

            if (x == n) {
                return mid;
            }

            return next;
        }
    }

    @Override
    public BaseController getSource() {
        return new StepAdjuster(this, this.minimumIndex, this.maximumIndex, this.sizeLimitIndex, this.minimum, this.maximum);
    }
}
