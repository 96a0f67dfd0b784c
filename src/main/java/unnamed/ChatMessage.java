package unnamed;

/** One line of the table talk: who said it, whether it is the user's own, and its text. */
public final class ChatMessage {
    public final String id;
    public final String speakerId;
    public final boolean mine;
    public final String text;

    public ChatMessage(String id, String speakerId, boolean mine, String text) {
        this.id = id;
        this.speakerId = speakerId;
        this.mine = mine;
        this.text = text;
    }
}
