/*
 * Turns the contents of an implicitly tagged ASN.1 value into a typed object chosen by tagClass,
 * passing unhandled tag classes to the parent handler. Constructed contents are mapped for classes
 * 0, 6, 7 and 8. Primitive contents are mapped for 0 to 6, covering booleans, enumerated values
 * with a small-value cache, octet strings, Asn1Ints and object identifiers.
 */
package unnamed;

public final class TaggedValueDecoder extends DelegatingHandler {
   public final int tagClass;

   public TaggedValueDecoder(Class target, int tagClass) {
      super(0, target);
      this.tagClass = tagClass;
   }

   /** The value inside a tagged object, explicitly or implicitly tagged. */
   public Asn1Object getExplicit(Asn1TaggedObject taggedObject, boolean explicit) {
      // Both entry points make the same decodeTagged call, passing the explicit flag through
      // unchanged.
      return decodeTagged(taggedObject, explicit);
   }

   public Asn1Object decode(Asn1TaggedObject taggedObject, boolean explicit) {
      return decodeTagged(taggedObject, explicit);
   }

   @Override
   public Asn1Object implicitConstructed(Asn1Sequence sequence) {
      switch (this.tagClass) {
      case 0:
         return sequence.toKeyUsage();
      case 6:
         return sequence.toFixedBytes();
      case 7:
         return sequence;
      case 8:
         return sequence.toSetForm();
      default:
         return super.implicitConstructed(sequence);
      }
   }

   @Override
   public Asn1Object implicitPrimitive(FixedBytes octetString) {
      int tagClass = this.tagClass;
      Asn1Object result = null;
      switch (tagClass) {
      case 0:
         return KeyUsage.fromContents(octetString.contents);
      case 1: {
         byte[] contents = octetString.contents;
         // BOOLEAN must have exactly one content byte: 0x00 maps to the shared FALSE, 0xFF (read
         // as -1) to the shared TRUE, and any other byte to a new Asn1Boolean holding it.
         if (contents.length == 1) {
            byte value = contents[0];
            if (value == 0) {
               result = Asn1Boolean.FALSE;
            } else if (value == -1) {
               result = Asn1Boolean.TRUE;
            } else {
               result = new Asn1Boolean(value);
            }
         } else {
            ParseErrors.fail("BOOLEAN value should have 1 byte in it");
         }
         return result;
      }
      case 2: {
         byte[] contents = octetString.contents;
         int length = contents.length;
         // Multi-byte contents always get a new object. A single byte below 16, after masking to 0
         // to 255, uses the shared cache, so {0x05} returns cache[5] while {0x80}, masked to 128,
         // does not.
         if (length > 1) {
            result = new Asn1Enumerated(contents);
         } else if (length != 0) {
            int ordinal = contents[0] & 0xff;
            if (ordinal >= 16) {
               result = new Asn1Enumerated(contents);
            } else {
               // small values are cached and shared
               Asn1Enumerated[] cache = Asn1Enumerated.CACHE;
               result = cache[ordinal];
               // The cache slot is filled on first use, and the same object is returned after
               // that.
               if (result == null) {
                  Asn1Enumerated created = new Asn1Enumerated(contents);
                  result = created;
                  cache[ordinal] = created;
               }
            }
         } else {
            ParseErrors.fail("ENUMERATED has zero length");
         }
         return result;
      }
      case 3: {
         byte[] contents = octetString.contents;
         return new Asn1OctetString(contents);
      }
      case 4: {
         byte[] contents = octetString.contents;
         return new Asn1Ints(contents);
      }
      case 5: {
         byte[] contents = octetString.contents;
         int length = contents.length;
         // The length is validated before the identifier is parsed from the contents.
         ObjectIdentifier.checkContentLength(length);
         return ObjectIdentifier.fromContents(length, false, contents);
      }
      case 6:
         return octetString;
      default:
         return super.implicitPrimitive(octetString);
      }
   }
}
