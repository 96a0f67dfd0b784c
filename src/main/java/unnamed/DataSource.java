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

    /** The remaining objects of the stream, each loaded whole and read as this package's types. */
    public ObjectList readElements() throws IOException {
        ObjectList elements = new ObjectList();
        ASN1Encodable next;
        while ((next = this.parser.readObject()) != null) {
            byte[] encoding = next.toASN1Primitive().getEncoded();
            elements.add(Asn1Object.fromBytes(encoding));
        }
        return elements;
    }

    /**
     * The remaining objects as the contents of an indefinite-length object tagged [tagClass tagNo]:
     * one object is taken as explicitly tagged, several as an implicitly tagged sequence.
     */
    public Asn1Object read(int tagClass, int tagNo) throws IOException {
        ObjectList contents = readElements();
        if (contents.size == 1) {
            return new Asn1TaggedObject(3, tagClass, tagNo, contents.get(0), 0);
        }
        return new Asn1TaggedObject(4, tagClass, tagNo, new DerSequence(contents, 0), 0);
    }
}
