package unnamed;

import java.nio.charset.CharacterCodingException;

/**
 * Carries a CodecReason alongside the message and the underlying character-coding cause.
 */
public final class CodecException extends IllegalArgumentException
{
    public final CodecReason reason;

    public CodecException(CodecReason reason, String str, CharacterCodingException characterCodingException) {
        super(str, characterCodingException);
        this.reason = reason;
    }
}
