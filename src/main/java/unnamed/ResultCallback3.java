/*
 * Declares one method, onResult, which receives a Task and returns nothing.
 */
package unnamed;

public interface ResultCallback3 {
    void onResult(Task task);
}
