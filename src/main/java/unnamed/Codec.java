package unnamed;

import java.util.LinkedHashMap;

/**
 * The codec a channel is copied with (Channel.copyWith), as a channel context holds it. The
 * channels here make no copies, so an instance carries no behaviour of its own. The relay message
 * decoder also reads the install-owner body through it, which RelayInstallCodec decodes.
 */
public class Codec {
    public static final CborLimits cipherParams = RelayInstallCodec.cipherParams;

    /** Decodes an install-owner body whose integer keys lie in the given range. */
    public static LinkedHashMap parseInstallOwner(byte[] body, String form, KdfParams keys) {
        return RelayInstallCodec.parseInstallOwner(body, form, new IntInterval(keys.min, keys.max, keys.step));
    }
}
