/*
 * Orders trays by where each tray's person id appears in a list, turning the list so that the
 * entry after offset ranks first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;

public final class RotatedIndexComparator implements Comparator {
    public final ArrayList order;
    public final int offset;

    public RotatedIndexComparator(int offset, ArrayList order) {
        this.order = order;
        this.offset = offset;
    }

    @Override
    public int compare(Object first, Object second) {
        ArrayList rotatedOrder = this.order;
        int offset = this.offset;
        int firstIndex = rotatedOrder.indexOf(((TavoloTray) first).person.personId);
        // Индекс сдвигается по кругу так, что элемент после offset становится первым;
        // при offset < 0 или отсутствии в списке (-1) индекс остаётся как есть.
        Integer firstRank = ((offset >= 0 && firstIndex >= 0) ? ((firstIndex - offset - 1 + rotatedOrder.size()) % rotatedOrder.size()) : firstIndex);
        int secondIndex = rotatedOrder.indexOf(((TavoloTray) second).person.personId);
        Integer secondRank = ((offset >= 0 && secondIndex >= 0) ? ((secondIndex - offset - 1 + rotatedOrder.size()) % rotatedOrder.size()) : secondIndex);
        // Compares the two ranks as Integers, in ascending order.
        return ((Comparable<Integer>)firstRank).compareTo((Integer) secondRank);
    }
}
