/*
 * Finds candidate centers of small square patterns in a BitGrid and merges repeated sightings of
 * the same one. A caller passes handlePossibleCenter a row and horizontal run lengths it has
 * already measured. The method checks the same three-run shape along a vertical line through the
 * implied center. A confirmed center that lies near an earlier one is returned as an averaged
 * shape; any other confirmed center is stored in candidates for later calls. The pattern array is
 * scratch space reused by every call, so calls on one instance must not overlap.
 */
package unnamed;

import java.util.ArrayList;

public final class AlignmentScanner {
    public final BitGrid image;
    public final ArrayList candidates;
    public final int startX;
    public final int startY;
    public final int minSize;
    public final int maxSize;
    /**
     * Expected width of one run, in grid cells; isPatternMatch measures each run against it.
     */
    public final float moduleSize;
    /**
     * Scratch counts for the vertical check. It is zeroed at the start of each
     * handlePossibleCenter call.
     */
    public final int[] pattern;

    public AlignmentScanner(BitGrid grid, int i, int j, int k, int l, float f) {
        image = grid;
        candidates = new ArrayList<>(5);
        startX = i;
        startY = j;
        minSize = k;
        maxSize = l;
        moduleSize = f;
        pattern = new int[3];
    }

    /**
     * Each of the first three counts must lie strictly within half a module of moduleSize. For
     * example, with moduleSize 4 the limit is 2, so only counts of 3, 4 or 5 pass.
     */
    public final boolean isPatternMatch(int[] stateCount) {
        float moduleSize = this.moduleSize;
        float maxVariance = moduleSize / 2.0F;
        for (int i = 0; i < 3; i++)
            if (Math.abs(moduleSize - stateCount[i]) >= maxVariance)
                return false;

        return true;
    }

    /**
     * i is the row being scanned, j is the column just past the third horizontal run, and astate
     * holds the three horizontal run lengths. The method returns a merged shape, or null when the
     * center is rejected or is new and has only been recorded.
     */
    public final CornerRadiusShape handlePossibleCenter(int i, int j, int[] astate) {
        int index = 0;
        int k = astate[0];
        int l = astate[1];
        int i1 = astate[2];
        int j1 = k + l + i1;
        // The center lies at the end column minus the last run minus half the middle run. For
        // example, j = 20 with runs {4, 4, 4} gives 20 - 4 - 2 = 14.
        float centerX = j - i1 - l / 2.0F;
        int x = (int) centerX;
        // No vertical run may exceed twice the horizontal middle run. Each loop stops once a count
        // passes this limit, so a count can reach at most k1 + 1.
        int k1 = l * 2;
        BitGrid grid = image;
        int maxY = grid.height;
        int[] counts = pattern;
        counts[0] = 0;
        counts[1] = 0;
        counts[2] = 0;
        // Walk up from the row through the center module, then the dark border above it
        int y;
        for (y = i; y >= 0 && grid.get(x, y); y--) {
            int count = counts[1];
            if (count > k1)
                break;
            count++;
            counts[1] = count;
        }
        float centerY = Float.NaN;
        // Reaching the top of the grid while still on set cells, or an overlong middle run,
        // rejects the center.
        if (y >= 0 && counts[1] <= k1) {
            for (; y >= 0 && !grid.get(x, y); y--) {
                int count = counts[0];
                if (count > k1)
                    break;
                count++;
                counts[0] = count;
            }
            if (counts[0] <= k1) {
                // Walk down through the rest of the center module, then the dark border below it
                int y2;
                for (y2 = i + 1; y2 < maxY && grid.get(x, y2); y2++) {
                    int count = counts[1];
                    if (count > k1)
                        break;
                    count++;
                    counts[1] = count;
                }
                // Hitting the bottom edge while still in the middle run rejects the center.
                if (y2 != maxY && counts[1] <= k1) {
                    for (; y2 < maxY && !grid.get(x, y2); y2++) {
                        int count = counts[2];
                        if (count > k1)
                            break;
                        count++;
                        counts[2] = count;
                    }
                    int bottom = counts[2];
                    // The vertical total must be within 40% of the horizontal total. For example,
                    // a horizontal width of 12 allows |difference| * 5 < 24, so a difference of at
                    // most 4.
                    if (bottom <= k1 && Math.abs(counts[0] + counts[1] + bottom - j1) * 5 < j1 * 2
                            && isPatternMatch(counts)) {
                        // y2 stands just past the lower run, so stepping back over that run and
                        // half the middle run gives the vertical center.
                        centerY = y2 - counts[2] - counts[1] / 2.0F;
                    }
                }
            }
        }
        if (!Float.isNaN(centerY)) {
            // The size estimate is the mean of the horizontal runs.
            float estimatedSize = (astate[0] + astate[1] + astate[2]) / 3.0F;
            ArrayList candidates = this.candidates;
            int size = candidates.size();
            while (index < size) {
                Object o = candidates.get(index);
                index++;
                CornerRadiusShape candidate = (CornerRadiusShape) o;
                float candidateSize = candidate.radius;
                float candidateX = candidate.x;
                float candidateY = candidate.y;
                if (Math.abs(centerY - candidateY) <= estimatedSize && Math.abs(centerX - candidateX) <= estimatedSize) {
                    float diff = Math.abs(estimatedSize - candidateSize);
                    // A candidate that is close in position but differs in size by more than 1 and
                    // more than its own radius is skipped. The scan then moves on to the next
                    // candidate.
                    if (!(diff <= 1.0F) && !(diff <= candidateSize))
                        continue;
                    float f3 = (candidateX + centerX) / 2.0F;
                    float f4 = (candidateY + centerY) / 2.0F;
                    float f5 = (candidate.radius + estimatedSize) / 2.0F;
                    return new CornerRadiusShape(f3, f4, f5);
                }
            }
            // An unmatched center is remembered so that a later sighting can merge with it; this
            // call still returns null.
            candidates.add(new CornerRadiusShape(centerX, centerY, estimatedSize));
        }
        return null;
    }
}
