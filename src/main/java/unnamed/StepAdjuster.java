/*
 * Adaptive read-size guess. It keeps a bucket index into SizeClassPolicy.BUCKET_SIZES and reports
 * that bucket's size, clamped to minBound and maxBound, as the next size to read. record() moves
 * the bucket: a full read moves it up four at once, capped at index fineStep, and a second small
 * read moves it down one, never below index coarseStep.
 */
package unnamed;

public final class StepAdjuster extends BaseController {
    public final int coarseStep;
    public final int fineStep;
    public final int maxBound;
    public final int minBound;
    public boolean pending;
    public int bucket;
    public int current;

    public StepAdjuster(SizeClassPolicy policy, int coarseStep, int fineStep, int bucket, int minBound, int maxBound) {
        super(policy);
        this.coarseStep = coarseStep;
        this.fineStep = fineStep;
        this.minBound = minBound;
        this.maxBound = maxBound;
        this.bucket = bucket;
        // The starting size never drops below minBound, even when the bucket's entry is smaller.
        this.current = Math.max(SizeClassPolicy.BUCKET_SIZES[bucket], minBound);
    }

    @Override
    public int nextSize() {
        return this.current;
    }

    @Override
    public void onBytesRead(int i) {
        // A read of exactly threshold bytes, a BaseController field, is recorded at once, before
        // the superclass handles it.
        if (i == this.threshold) {
            record(i);
        }
        super.onBytesRead(i);
    }

    @Override
    public void onReadComplete() {
        int i = this.hint;
        // A negative hint counts as unbounded, so it passes as a full read and grows the bucket.
        if (i < 0) {
            i = Integer.MAX_VALUE;
        }
        record(i);
    }

    // Shrinks only after two small reads in a row; grows at once when a read reaches the current size.
    public final void record(int i) {
        int[] iArr = SizeClassPolicy.BUCKET_SIZES;
        int max = Math.max(0, this.bucket - 1);
        // Small means at most the size one bucket down. If that size is 1024, a first 800-byte
        // read only sets pending and a second shrinks. A read above that size but below current
        // changes nothing, pending included.
        if (i <= iArr[max]) {
            if (this.pending) {
                int max2 = Math.max(this.bucket - 1, this.coarseStep);
                this.bucket = max2;
                this.current = Math.max(iArr[max2], this.minBound);
                this.pending = false;
                return;
            }
            this.pending = true;
        } else if (i >= this.current) {
            int min = Math.min(this.bucket + 4, this.fineStep);
            this.bucket = min;
            this.current = Math.min(iArr[min], this.maxBound);
            this.pending = false;
        }
    }
}
