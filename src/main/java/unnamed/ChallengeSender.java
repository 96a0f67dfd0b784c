package unnamed;

/** Sends a possession challenge on an exchange's channel; true once it went out. */
public final class ChallengeSender {
    public final BinaryOperation channel;

    public ChallengeSender(BinaryOperation channel) {
        this.channel = channel;
    }

    public final boolean send(String channelId, byte[] challenge) {
        return ((Boolean) channel.invoke(channelId, challenge)).booleanValue();
    }
}
