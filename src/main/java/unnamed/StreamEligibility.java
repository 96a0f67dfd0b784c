package unnamed;

import java.util.List;

/**
 * Whether a transfer may still run on a live table's stream channel: the channel is still one of
 * the stream's open channels, its handler is in
 * place when that is required, and the deadline (clock milliseconds, when given) has not passed.
 */
public final class StreamEligibility {
    private StreamEligibility() {
    }

    public static boolean isEligible(Channel3 channel, List openChannels, boolean requireHandler, Long deadline) {
        return channel != null && openChannels.contains(channel) && (!requireHandler || channel.isBuffered())
                && (deadline == null || System.currentTimeMillis() < deadline.longValue());
    }
}
