/*
 * Holds an identifier, rejected through getClass if null at construction, and always reports the
 * CONFIRM stage.
 */
package unnamed;

public final class ConfirmNamed implements ShareStateType {
    public final String identifier;

    public ConfirmNamed(String identifier) {
        identifier.getClass();
        this.identifier = identifier;
    }

    @Override
    public final OfferStage getName() {
        return OfferStage.CONFIRM;
    }
}
