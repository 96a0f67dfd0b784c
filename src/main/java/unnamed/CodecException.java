package unnamed;

import java.nio.charset.CharacterCodingException;

/**
 * Carries a CborError alongside the message and the underlying character-coding cause.
 */
public final class CodecException extends IllegalArgumentException
{
    public final CborError reason;

    public CodecException(CborError reason, String str, CharacterCodingException characterCodingException) {
        super(str, characterCodingException);
        this.reason = reason;
    }
}
