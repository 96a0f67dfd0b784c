/*
 * Value holder for a person together with a featured list and a pile list, compared by all three
 * fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TavoloTray {
    public final TavoloPerson person;
    public final List featured;
    public final ArrayList pile;

    public TavoloTray(TavoloPerson person, List featured, ArrayList pile) {
        this.person = person;
        this.featured = featured;
        this.pile = pile;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof TavoloTray) {
                TavoloTray tavoloTray = (TavoloTray) other;
                // Each field's own equals decides; a null person or list in this tray throws
                // instead of comparing.
                if (this.person.equals(tavoloTray.person) && this.featured.equals(tavoloTray.featured) && this.pile.equals(tavoloTray.pile)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The person hash is combined with featured through hashMix, and then pile's hash is
        // added; all three fields that equals checks feed in, so equal trays hash alike.
        int hash = this.person.hashCode() * 31;
        int featuredHash = ResourceUtils.hashMix(this.featured, hash, 31);
        return this.pile.hashCode() + featuredHash;
    }

    @Override
    public final String toString() {
        return "TavoloTray(person=" + this.person + ", featured=" + this.featured + ", pile=" + this.pile + ')';
    }
}
