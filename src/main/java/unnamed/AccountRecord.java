/*
 * Immutable holder for one local account's state: names, an import flag, a phase string, several
 * verification strings and a set of secret byte arrays. Many public fields are second names for
 * another field and point to the very same String or array, all set once in the full constructor.
 * The short constructor builds a fresh record in phase PREPARING and can swap chosen inputs for
 * fixed defaults through a bit mask, while copyWith derives a changed record from an existing one
 * through another mask. encode writes the record as a CBOR map under a fixed format tag, and
 * wipeSecrets clears its byte arrays in place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AccountRecord {
   public final String displayName;
   public final String namespace;
   public final boolean imported;
   /**
    * Records built by the short constructor start here as PREPARING; only copyWith can give a
    * later record another phase.
    */
   public final String phase;
   public final byte[] body;
   public final String prepared;
   public final String verified;
   public final String verifiedBody;
   public final byte[] inboxPrivateKey;
   public final byte[] writeGrants;
   public final byte[] kitPadlock;
   public final byte[] tables;
   public final byte[] closeKeys;
   public final byte[] replacements;
   public final byte[] relayConfiguration;
   public final boolean legacyInstalledOrigin;
   public final byte[] contactRenewal;
   // Callers also read phase as status, and the verified kit id as token and kitId.
   public final String status;
   public final String token;
   public final String kitId;
   // The verified kit and body are also read as the record's two tags, writeGrants as grants and
   // relayConfiguration as asvData.
   public final String primaryTag;
   public final String secondaryTag;
   public final byte[] grants;
   public final byte[] asvData;
   // The replacements map is also read as aliases.
   public final byte[] aliases;
   // The PIN check reads the kit padlock as keyPadlock.
   public final byte[] keyPadlock;
   // The kit steps look the kit secret up by its padlock, read as key.
   public final byte[] key;
   // A kit is checked against the body as the account snapshot it must hold, and against the
   // write grants as its encoded grants.
   public final byte[] accountDigest;
   public final byte[] grantsDigest;
   // The namespace is also read as the record's accountId, and the relay configuration as the
   // routeInfo a route is resolved from.
   public final String accountId;
   public final byte[] routeInfo;
   // A kit import keeps the epoch key of the restored account in the relay configuration slot
   // (the ninth argument of the short constructor); the unlock step reads it as recoveryBlob.
   public final byte[] recoveryBlob;

   /**
    * Builds a new record with empty prepared, verified and verifiedBody strings and empty
    * inboxPrivateKey and contactRenewal arrays. Bits of defaults replace arguments: 0x200 sets
    * writeGrants to the single byte -128, 0x800 and 0x1000 set tables and closeKeys to a one-byte
    * copy of the start of PayloadCodec.EMPTY_ENCODING, 0x4000 empties relayConfiguration and
    * 0x8000 forces legacyInstalledOrigin to false; replacements is always that one-byte copy.
    * Example: defaults 0x4200 keeps kitPadlock, tables and closeKeys as given but replaces
    * writeGrants and relayConfiguration.
    */
   public AccountRecord(String displayName, String namespace, boolean imported, byte[] body, byte[] writeGrants, byte[] kitPadlock, byte[] tables, byte[] closeKeys, byte[] relayConfiguration, boolean legacyInstalledOrigin, int defaults) {
      // Each default is its own fresh array, so wiping one of them touches neither the others nor
      // PayloadCodec.EMPTY_ENCODING.
      this(
         displayName,
         namespace,
         imported,
         "PREPARING",
         body,
         "",
         "",
         "",
         new byte[0],
         (defaults & 0x200) != 0 ? new byte[]{-128} : writeGrants,
         kitPadlock,
         (defaults & 0x800) != 0 ? Arrays.copyOf(PayloadCodec.EMPTY_ENCODING, 1) : tables,
         (defaults & 0x1000) != 0 ? Arrays.copyOf(PayloadCodec.EMPTY_ENCODING, 1) : closeKeys,
         Arrays.copyOf(PayloadCodec.EMPTY_ENCODING, 1),
         (defaults & 0x4000) != 0 ? new byte[0] : relayConfiguration,
         (defaults & 0x8000) != 0 ? false : legacyInstalledOrigin,
         new byte[0]
      );
   }

   /**
    * Stores each argument as given, with no copying, so the caller and the record share the same
    * arrays. Every alias field is assigned from the same parameter as the field it mirrors, so an
    * alias and its source always hold the identical reference.
    */
   public AccountRecord(
      String displayName,
      String namespace,
      boolean imported,
      String phase,
      byte[] body,
      String prepared,
      String verified,
      String verifiedBody,
      byte[] inboxPrivateKey,
      byte[] writeGrants,
      byte[] kitPadlock,
      byte[] tables,
      byte[] closeKeys,
      byte[] replacements,
      byte[] relayConfiguration,
      boolean legacyInstalledOrigin,
      byte[] contactRenewal
   ) {
      this.displayName = displayName;
      this.namespace = namespace;
      this.accountId = namespace;
      this.routeInfo = this.recoveryBlob = relayConfiguration;
      this.imported = imported;
      this.phase = this.status = phase;
      this.body = body;
      this.prepared = prepared;
      this.verified = this.token = this.kitId = verified;
      this.verifiedBody = this.secondaryTag = verifiedBody;
      this.primaryTag = verified;
      this.grants = this.grantsDigest = writeGrants;
      this.accountDigest = body;
      this.asvData = relayConfiguration;
      this.aliases = replacements;
      this.keyPadlock = this.key = kitPadlock;
      this.inboxPrivateKey = inboxPrivateKey;
      this.writeGrants = writeGrants;
      this.kitPadlock = kitPadlock;
      this.tables = tables;
      this.closeKeys = closeKeys;
      this.replacements = replacements;
      this.relayConfiguration = relayConfiguration;
      this.legacyInstalledOrigin = legacyInstalledOrigin;
      this.contactRenewal = contactRenewal;
   }

   // Each bit of the mask keeps the record's current value instead of the given argument.
   public static AccountRecord copyWith(
      AccountRecord record,
      String phase,
      byte[] body,
      String prepared,
      String verified,
      String verifiedBody,
      byte[] inboxPrivateKey,
      byte[] writeGrants,
      byte[] kitPadlock,
      byte[] tables,
      byte[] closeKeys,
      byte[] replacements,
      byte[] relayConfiguration,
      byte[] contactRenewal,
      int mask
   ) {
      // Mask bits in order: 1 imported, 2 phase, 4 body, 8 prepared, 0x10 verified, 0x20
      // verifiedBody, 0x40 inboxPrivateKey, 0x80 writeGrants, 0x100 kitPadlock, 0x200 tables,
      // 0x400 closeKeys, 0x800 replacements, 0x1000 relayConfiguration, 0x4000 contactRenewal.
      // imported has no argument, so with bit 1 clear the copy is marked not imported. Example:
      // mask 0x7 keeps imported, phase and body and takes the other maskable fields from the
      // arguments.
      boolean newImported = (mask & 1) != 0 ? record.imported : false;

      String newPhase;
      if ((mask & 2) != 0) {
         newPhase = record.phase;
      } else {
         newPhase = phase;
      }

      byte[] newBody;
      if ((mask & 4) != 0) {
         newBody = record.body;
      } else {
         newBody = body;
      }

      String newPrepared;
      if ((mask & 8) != 0) {
         newPrepared = record.prepared;
      } else {
         newPrepared = prepared;
      }

      String newVerified;
      if ((mask & 0x10) != 0) {
         newVerified = record.verified;
      } else {
         newVerified = verified;
      }

      String newVerifiedBody;
      if ((mask & 0x20) != 0) {
         newVerifiedBody = record.verifiedBody;
      } else {
         newVerifiedBody = verifiedBody;
      }

      byte[] newInboxPrivateKey;
      if ((mask & 0x40) != 0) {
         newInboxPrivateKey = record.inboxPrivateKey;
      } else {
         newInboxPrivateKey = inboxPrivateKey;
      }

      byte[] newWriteGrants;
      if ((mask & 0x80) != 0) {
         newWriteGrants = record.writeGrants;
      } else {
         newWriteGrants = writeGrants;
      }

      byte[] newKitPadlock;
      if ((mask & 0x100) != 0) {
         newKitPadlock = record.kitPadlock;
      } else {
         newKitPadlock = kitPadlock;
      }

      byte[] newTables;
      if ((mask & 0x200) != 0) {
         newTables = record.tables;
      } else {
         newTables = tables;
      }

      byte[] newCloseKeys;
      if ((mask & 0x400) != 0) {
         newCloseKeys = record.closeKeys;
      } else {
         newCloseKeys = closeKeys;
      }

      byte[] newReplacements;
      if ((mask & 0x800) != 0) {
         newReplacements = record.replacements;
      } else {
         newReplacements = replacements;
      }

      byte[] newRelayConfiguration;
      if ((mask & 0x1000) != 0) {
         newRelayConfiguration = record.relayConfiguration;
      } else {
         newRelayConfiguration = relayConfiguration;
      }

      // legacyInstalledOrigin has no mask bit and is always carried over unchanged.
      boolean newLegacyInstalledOrigin = record.legacyInstalledOrigin;
      byte[] newContactRenewal;
      if ((mask & 0x4000) != 0) {
         newContactRenewal = record.contactRenewal;
      } else {
         newContactRenewal = contactRenewal;
      }

      // displayName and namespace always come from the source record; going through the full
      // constructor makes the alias fields follow the new values.
      return new AccountRecord(
         record.displayName,
         record.namespace,
         newImported,
         newPhase,
         newBody,
         newPrepared,
         newVerified,
         newVerifiedBody,
         newInboxPrivateKey,
         newWriteGrants,
         newKitPadlock,
         newTables,
         newCloseKeys,
         newReplacements,
         newRelayConfiguration,
         newLegacyInstalledOrigin,
         newContactRenewal
      );
   }

   /**
    * Forwards every argument unchanged to copyWith.
    */
   public static AccountRecord copy(AccountRecord record, String phase, byte[] body, String prepared, String verified, String verifiedBody, byte[] inboxPrivateKey, byte[] writeGrants, byte[] kitPadlock, byte[] tables, byte[] closeKeys, byte[] replacements, byte[] relayConfiguration, byte[] contactRenewal, int mask) {
      return copyWith(record, phase, body, prepared, verified, verifiedBody, inboxPrivateKey, writeGrants, kitPadlock, tables, closeKeys, replacements, relayConfiguration, contactRenewal, mask);
   }

   /**
    * Forwards every argument unchanged to copyWith.
    */
   public static AccountRecord copyWith$default(AccountRecord record, String phase, byte[] body, String prepared, String verified, String verifiedBody, byte[] inboxPrivateKey, byte[] writeGrants, byte[] kitPadlock, byte[] tables, byte[] closeKeys, byte[] replacements, byte[] relayConfiguration, byte[] contactRenewal, int mask) {
      return copyWith(record, phase, body, prepared, verified, verifiedBody, inboxPrivateKey, writeGrants, kitPadlock, tables, closeKeys, replacements, relayConfiguration, contactRenewal, mask);
   }

   /**
    * Hands each of the nine byte-array fields to ByteArrays.wipe and leaves the strings alone.
    * Alias fields such as key, grants, aliases and routeInfo refer to these same arrays, so
    * whatever wipe does is seen through them too, as well as by any caller still holding an array
    * it passed in.
    */
   public final void wipeSecrets() {
      ByteArrays.wipe(this.body);
      ByteArrays.wipe(this.inboxPrivateKey);
      ByteArrays.wipe(this.writeGrants);
      ByteArrays.wipe(this.kitPadlock);
      ByteArrays.wipe(this.tables);
      ByteArrays.wipe(this.closeKeys);
      ByteArrays.wipe(this.replacements);
      ByteArrays.wipe(this.relayConfiguration);
      ByteArrays.wipe(this.contactRenewal);
   }

   /**
    * Builds seventeen fixed pairs starting with the format tag, then adds replacements only when
    * needed and relayConfiguration last. bodyDigest is a SHA-256 of the same body array, computed
    * at encode time. Alias fields are not written separately, since they hold the same values.
    */
   public final byte[] encode() {
      ValuePair[] pairs = new ValuePair[17];
      pairs[0] = new ValuePair("format", new StringValue2("DRARANEX_LOCAL_ACCOUNT_V6"));
      pairs[1] = new ValuePair("displayName", new StringValue2(this.displayName));
      pairs[2] = new ValuePair("namespace", new StringValue2(this.namespace));
      pairs[3] = new ValuePair("imported", new CborBoolean(this.imported));
      pairs[4] = new ValuePair("phase", new StringValue2(this.phase));
      byte[] body = this.body;
      pairs[5] = new ValuePair("body", new CborByteString(body));
      pairs[6] = new ValuePair("bodyDigest", new CborByteString(PayloadCodec.sha256(body)));
      pairs[7] = new ValuePair("prepared", new StringValue2(this.prepared));
      pairs[8] = new ValuePair("verified", new StringValue2(this.verified));
      pairs[9] = new ValuePair("verifiedBody", new StringValue2(this.verifiedBody));
      pairs[10] = new ValuePair("inboxPrivateKey", new CborByteString(this.inboxPrivateKey));
      pairs[11] = new ValuePair("writeGrants", new CborByteString(this.writeGrants));
      pairs[12] = new ValuePair("kitPadlock", new CborByteString(this.kitPadlock));
      pairs[13] = new ValuePair("tables", new CborByteString(this.tables));
      pairs[14] = new ValuePair("closeKeys", new CborByteString(this.closeKeys));
      pairs[15] = new ValuePair("legacyInstalledOrigin", new CborBoolean(this.legacyInstalledOrigin));
      pairs[16] = new ValuePair("contactRenewal", new CborByteString(this.contactRenewal));
      List fields = Lists.fromArray(pairs);
      byte[] defaultReplacements = PayloadCodec.EMPTY_ENCODING;
      byte[] replacements = this.replacements;
      // Replacements are only written when they differ from the default value.
      List optionalFields;
      // Compared by content against the whole PayloadCodec.EMPTY_ENCODING array, not by reference.
      if (Arrays.equals(replacements, defaultReplacements)) {
         optionalFields = EmptyList.INSTANCE;
      } else {
         optionalFields = ListFactory.listOf(new ValuePair("replacements", new CborByteString(replacements)));
      }

      // The list holds 18 pairs when replacements is the default and 19 otherwise, with
      // relayConfiguration always at the end.
      ArrayList combined = ListUtil.plus(fields, optionalFields);
      ValuePair[] allPairs = (ValuePair[]) ListUtil.plus(combined,
            ListFactory.listOf(new ValuePair("relayConfiguration", new CborByteString(this.relayConfiguration))))
            .toArray(new ValuePair[0]);
      return TableProtocol.encodeCbor(PayloadCodec.mapOf(Arrays.copyOf(allPairs, allPairs.length)), PayloadCodec.DEFAULT_CONFIG);
   }

   @Override
   public final String toString() {
      // Keeps every field, including key material, out of string output such as logs.
      return "AccountRecord(REDACTED)";
   }
}
