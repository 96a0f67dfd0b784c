/*
 * Contract for a singly linked node that can read and replace its successor.
 */
package unnamed;

public interface LinkedNode {

    LinkedNode next();
    void setNext(LinkedNode next);
}
