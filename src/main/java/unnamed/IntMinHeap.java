package unnamed;

public final class IntMinHeap {
    public int[] items;
    public int size;

    // Heap is 1-based: the children of index n are 2n and 2n + 1.
    public void siftDown(int n) {
        int n2;
        while ((n2 = n << 1) <= this.size) {
            // Takes the smaller child, and n2 < size ensures the right child exists. For size 5
            // and n 2, the children are 4 and 5.
            if (n2 < this.size && this.items[n2] > this.items[n2 + 1]) {
                n2 = n2 + 1;
            }
            int n3 = this.items[n];
            if (n3 <= this.items[n2]) break;
            this.items[n] = this.items[n2];
            this.items[n2] = n3;
            n = n2;
        }
    }
}
