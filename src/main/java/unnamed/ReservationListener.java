/*
 * Callback with one method that receives an IndexedMap update.
 */
package unnamed;

public interface ReservationListener {
    void onUpdate(IndexedMap update);
}
