package unnamed;

/**
 * A node of a connection's stream priority tree: count is how many active streams its subtree
 * holds, queueIndex its place in the priority queue that holds it (-1 when in none).
 */
public class Node {
    public int count;
    public int queueIndex = -1;
}
