/*
 * Singleton action reporting the CREATE_OFFER stage as its name; every instance equals every other
 * and shares one fixed hash, so INSTANCE behaves as a plain value.
 */
package unnamed;

public final class CreateOfferAction implements Nameable {
    public static final CreateOfferAction INSTANCE = new CreateOfferAction();
    public static final OfferStage name = OfferStage.CREATE_OFFER;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality depends only on the type, as the class has no fields.
        return !(obj instanceof CreateOfferAction) ? false : true;
    }

    @Override // unnamed.Nameable
    public final OfferStage getName() {
        return name;
    }

    public final int hashCode() {
        return 1928634731;
    }

    public final String toString() {
        return "CreateOffer";
    }
}
