package unnamed;

/**
 * A copy of a card that someone seated at the table offers as a gift: its id (also the card id
 * the screen records as seen), who offers it, its title and the file name shown while it moves
 * onto the table.
 */
public final class CardRemovalInfo {
    public final String id;
    public final String cardId;
    public final String senderId;
    public final String title;
    public final String fileName;

    public CardRemovalInfo(String id, String senderId, String title, String fileName) {
        this.id = id;
        this.cardId = id;
        this.senderId = senderId;
        this.title = title;
        this.fileName = fileName;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof CardRemovalInfo)) {
            return false;
        }
        CardRemovalInfo offer = (CardRemovalInfo) other;
        return id.equals(offer.id) && Objects2.areEqual(senderId, offer.senderId)
                && Objects2.areEqual(title, offer.title) && Objects2.areEqual(fileName, offer.fileName);
    }

    @Override
    public final int hashCode() {
        return id.hashCode();
    }

    /** The title and file name stay out of logs. */
    @Override
    public final String toString() {
        return "TableGiftOffer(REDACTED)";
    }
}
