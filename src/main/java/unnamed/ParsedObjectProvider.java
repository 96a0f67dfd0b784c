package unnamed;

import java.io.IOException;

/** A parser of one constructed object from a stream: parseStrict loads it, parse does the same unchecked. */
public interface ParsedObjectProvider {
    Asn1Object parse();

    Asn1Object parseStrict() throws IOException;
}
