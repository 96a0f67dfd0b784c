package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1StreamParser;

/**
 * An ASN.1 stream parser: reads the BER/DER encoded objects of an input stream one after
 * another, handing the parsing on to bcprov's ASN1StreamParser.
 */
public class DataSource {
    public final ASN1StreamParser parser;

    public DataSource(InputStream input) {
        this.parser = new ASN1StreamParser(input);
    }

    public DataSource(byte[] encoding) {
        this.parser = new ASN1StreamParser(encoding);
    }

    /** The next object of the stream, or null at its end. */
    public ASN1Encodable readObject() throws IOException {
        return this.parser.readObject();
    }
}
