/*
 * Parses a sequence of certificate extensions into a table keyed by OID, and keeps a separate list
 * of OIDs so encoding back out follows the parse order. getInstance accepts extensions that are
 * already objects or raw sequences, and toAsn1Object rebuilds the sequence from the list and the
 * table.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ExtensionList extends Encryptor {
    /**
     * Lookup by OID; a Hashtable keeps no order.
     */
    public Hashtable extensionsByOid;
    /**
     * Order in which OIDs were added, used when encoding.
     */
    public Vector oidOrder;

    /**
     * A null input returns null. Otherwise every element of the sequence becomes one extension,
     * and a repeated OID throws unless the system setting checked below allows repeats.
     */
    public static ExtensionList getInstance(Asn1Object obj) {
        if (obj != null) {
            Asn1Sequence v = Asn1Sequence.from(obj);
            ExtensionList xVar = new ExtensionList();
            xVar.extensionsByOid = new Hashtable();
            xVar.oidOrder = new Vector();
            Enumeration x2 = v.getObjects();
            while (x2.hasMoreElements()) {
                Object element = x2.nextElement();
                CertExtension g;
                // Elements that are already extension objects are used as they are.
                if (element instanceof CertExtension) {
                    g = (CertExtension) element;
                } else if (element != null) {
                    Asn1Sequence seq = Asn1Sequence.from(element);
                    g = new CertExtension();
                    Asn1Item valueElement;
                    // Two parts mean OID and value, with critical left false.
                    if (seq.size() == 2) {
                        g.oid = ObjectIdentifier.from(seq.elementAt(0));
                        g.critical = false;
                        valueElement = seq.elementAt(1);
                    } else {
                        // Three parts mean OID, critical flag and value; any other size fails.
                        if (seq.size() != 3) {
                            Checks.fail("Bad sequence size: " + seq.size());
                            return null;
                        }
                        g.oid = ObjectIdentifier.from(seq.elementAt(0));
                        Object flagElement = seq.elementAt(1);
                        Asn1Boolean flag;
                        // The flag may be a boolean object or its encoded bytes; bytes are parsed
                        // and must decode to a boolean, and any other type fails.
                        if (flagElement != null && !(flagElement instanceof Asn1Boolean)) {
                            if (!(flagElement instanceof byte[])) {
                                Errors.fail("illegal object in getInstance: ".concat(flagElement.getClass().getName()));
                                return null;
                            }
                            byte[] bs = (byte[]) flagElement;
                            try {
                                Asn1Object parsed = Asn1Object.fromBytes(bs);
                                if (!Asn1Boolean.class.isInstance(parsed)) {
                                    throw new IllegalArgumentException("unexpected object: ".concat(Text.typeName(parsed)));
                                }
                                flag = (Asn1Boolean) parsed;
                            } catch (IOException e) {
                                throw Exceptions.wrap("failed to construct boolean from byte[]", e);
                            }
                        } else {
                            flag = (Asn1Boolean) flagElement;
                        }
                        g.critical = flag.isTrue();
                        valueElement = seq.elementAt(2);
                    }
                    g.value = Asn1OctetString.from(valueElement);
                } else {
                    g = null;
                }
                Hashtable table = xVar.extensionsByOid;
                ObjectIdentifier oid = g.oid;
                // When repeats are allowed, a later extension with the same OID replaces the
                // stored one in the table.
                if (!table.containsKey(oid) || SystemSettings.getBoolean("org.bouncycastle.x509.ignore_repeated_extensions")) {
                    xVar.extensionsByOid.put(oid, g);
                    xVar.oidOrder.addElement(oid);
                } else {
                    throw new IllegalArgumentException("repeated extension found: " + oid);
                }
            }
            return xVar;
        }
        return null;
    }

    @Override
    public final Asn1Object toAsn1Object() {
        ObjectList aSN1EncodableVector = new ObjectList(this.oidOrder.size());
        Enumeration elements = this.oidOrder.elements();
        while (elements.hasMoreElements()) {
            aSN1EncodableVector.add((CertExtension) this.extensionsByOid.get((ObjectIdentifier) elements.nextElement()));
        }
        DerSequence sequence = new DerSequence(aSN1EncodableVector, 0);
        sequence.cachedLength = -1;
        return sequence;
    }
}
