/*
 * Groups a recipient seat label with its offer list and the frame layout shown for them. All three
 * references are kept as passed.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class OfferBundle {
    public final SeatLabel recipient;
    public final ArrayList offers;
    public final View container;

    public OfferBundle(TavoloPerson tavoloPerson, SeatLabel seatLabel, ArrayList arrayList, FrameLayout frameLayout) {
        this.recipient = seatLabel;
        this.offers = arrayList;
        this.container = frameLayout;
    }
}
