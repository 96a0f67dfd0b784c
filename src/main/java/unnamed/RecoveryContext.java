/*
 * Holds one of ten unrelated roles in the same five general slots (primary, secondary, tertiary,
 * current, cache) plus some role-specific aliases; the constructor picks the role and records it
 * in kind. The roles with behavior are these: integrity-only TLS 1.3 record protection (kind 9),
 * where sendRequest and receiveResponse MAC outbound and inbound records, and flush and reset
 * rederive keys through deriveKeyAndIv; certificate request data built by parse (kind 2); HMACs
 * under a keystore key with an LRU cache for large inputs (kind 1); one-at-a-time work with a
 * timeout on executors (kind 7); and a checked recovery binding (kind 5). Each method casts the
 * slots to the types its own constructor stored, so it needs an instance of that kind.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

public final class RecoveryContext implements TokenChannel {
   /**
    * Set by each constructor: 0 slot handlers, 1 keystore MAC, 2 certificate request, 3 step
    * dispatch, 4 coordinate arrays, 5 recovery control, 6 acknowledgement texts, 7 executors, 8
    * snapshot values, 9 record protection. toString reads it.
    */
   public int kind;
   public final Object primary;
   public final Object secondary;
   public final Object tertiary;
   /**
    * The only slot that can be reassigned after construction. computeCachedHmac uses it to hold
    * the current key witness.
    */
   public Object current;
   public final Object cache;
   /** Kind 4's first three arrays, as a curve point's x, y and z coordinates. */
   public Object x;
   public Object y;
   public Object z;
   /**
    * Kind 5's accounts and certificates under the names the recovery exchange reads: the
    * proof-of-possession side is the first account (secondary, with certificate current), its
    * counterpart the peer account (tertiary, with certificate cache); value is the first account.
    */
   public Object popAccount;
   public Object popCertificate;
   public Object exchangeAccount;
   // The peer's account of an exchange, read as the second of the two accounts.
   public Object second;
   public Object exchangeCertificate;
   public Object value;
   /** As a relay account lease's owner: the services the lease runs on (see ServiceAccessor). */
   public LeaseServices services;

   /** As a relay account lease's owner: runs lookup (a ServiceAccessor) under this owner's lock. */
   public final synchronized Object execute(Task lookup) {
      return lookup.get();
   }

   public RecoveryContext(RecoveryAccountDescriptor account, RecoveryAccountDescriptor peerAccount, RecoveryDeviceEpochCertificate certificate, RecoveryDeviceEpochCertificate peerCertificate, RecoveryControlBinding binding) {
      super();
      this.kind = 5;
      // The binding is kept as given; only the accounts and certificates are copied.
      this.primary = binding;
      // Only re-parsed copies of the inputs are kept
      this.secondary = IdentityRecoveryCodec.parseAccountDescriptor(IdentityRecoveryCodec.serializeAccountDescriptor(account));
      this.tertiary = IdentityRecoveryCodec.parseAccountDescriptor(IdentityRecoveryCodec.serializeAccountDescriptor(peerAccount));
      // Each certificate is re-parsed together with the copied account it belongs to: the own
      // certificate with secondary, the peer certificate with tertiary.
      RecoveryDeviceEpochCertificate ownCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(
         IdentityRecoveryCodec.serializeDeviceEpochCertificate(certificate), (RecoveryAccountDescriptor)this.secondary
      );
      this.current = ownCertificate;
      this.cache = IdentityRecoveryCodec.parseDeviceEpochCertificate(
         IdentityRecoveryCodec.serializeDeviceEpochCertificate(peerCertificate), (RecoveryAccountDescriptor)this.tertiary
      );
      // The binding must agree with the copies on six points: each account id against its
      // account's keyOne encoding, each device id against its certificate's identity, and each
      // certificate digest. The combined result goes to RecoverySchema.require with
      // CONTEXT_MISMATCH.
      RecoverySchema.require(
         Arrays.equals(binding.accountId.getEncoded(), ((RecoveryAccountDescriptor)this.secondary).keyOne.getEncoded())
            && Arrays.equals(binding.peerAccountId.getEncoded(), ((RecoveryAccountDescriptor)this.tertiary).keyOne.getEncoded())
            && binding.deviceId.equals(ownCertificate.identity)
            && binding.peerDeviceId.equals(((RecoveryDeviceEpochCertificate)this.cache).identity)
            && Arrays.equals(binding.certificateDigest.getEncoded(), ownCertificate.getDigest())
            && Arrays.equals(binding.peerCertificateDigest.getEncoded(), ((RecoveryDeviceEpochCertificate)this.cache).getDigest()),
         CapsuleError.CONTEXT_MISMATCH
      );
      // The aliases share the slot objects, so no further copies are made.
      this.popAccount = this.value = this.secondary;
      this.popCertificate = this.current;
      this.exchangeAccount = this.second = this.tertiary;
      this.exchangeCertificate = this.cache;
   }

   public RecoveryContext(SessionKeyHolder holder, TrafficMac decoder, TrafficMac encoder) throws CodedException2 {
      super();
      this.kind = 9;
      ConnectionParameters parameters = holder.getResult();
      SuiteNames version = parameters.hashState;
      // A negotiated version outside the TLS 1.3 set fails with code 80 before any slot is set.
      if (!SuiteNames.TLS_13.contains(version.code())) {
         throw new CodedException2((short)80, null, null);
      } else {
         this.primary = holder;
         this.secondary = decoder;
         this.tertiary = encoder;
         // Each IV buffer is as long as its MAC's digest. The nonce code in sendRequest and
         // receiveResponse takes its length from these arrays.
         byte[] decoderIv = new byte[((Blake)decoder.digest).digestLength];
         this.current = decoderIv;
         this.cache = new byte[((Blake)encoder.digest).digestLength];
         // useServerSecret true selects parameters.serverName and false selects
         // parameters.extensionData. A server therefore derives its decoder from extensionData and
         // its encoder from serverName, and a client does the reverse.
         boolean isServer = ((HandshakeContext)holder.target).isServer();
         deriveKeyAndIv(parameters, decoder, decoderIv, !isServer);
         deriveKeyAndIv(parameters, encoder, (byte[])this.cache, isServer);
      }
   }

   public RecoveryContext(byte[] requestContext, short[] certificateTypes, Vector signatureAlgorithms, Vector signatureAlgorithmsCert, Vector authorities) {
      super();
      this.kind = 2;
      // The length checks run only for non-null arrays. A 256-byte context gives 256 & 0xff = 0,
      // which differs from 256, so it is rejected; 255 passes.
      if (requestContext != null) {
         int length = requestContext.length;
         byte[] emptyBytes = ByteUtils.EMPTY_BYTES;
         if ((length & 0xff) != length) {
            ErrorReporter.report("'certificateRequestContext' cannot be longer than 255");
            throw null;
         }
      }

      if (certificateTypes != null) {
         // An empty array is rejected here, before the upper bound check below.
         if (certificateTypes.length < 1) {
            ErrorReporter.report("'certificateTypes' should have length from 1 to 255");
            throw null;
         }

         int length = certificateTypes.length;
         byte[] emptyBytes = ByteUtils.EMPTY_BYTES;
         if ((length & 0xff) != length) {
            ErrorReporter.report("'certificateTypes' should have length from 1 to 255");
            throw null;
         }
      }

      // Only the request context goes through ByteUtils.copy; the other arguments are stored as
      // passed.
      this.primary = ByteUtils.copy(requestContext);
      this.secondary = certificateTypes;
      this.tertiary = signatureAlgorithms;
      this.current = signatureAlgorithmsCert;
      this.cache = authorities;
   }

   /**
    * The form parse uses below TLS 1.3: it has no request context and no separate certificate
    * signature algorithms.
    */
   public RecoveryContext(short[] certificateTypes, Vector signatureAlgorithms, Vector authorities) {
      this(null, certificateTypes, signatureAlgorithms, null, authorities);
   }

   public RecoveryContext(String primaryText, String secondaryText, String tertiaryText, String currentText, ResourceCallTask check) {
      super();
      this.kind = 6;
      this.primary = primaryText;
      this.secondary = secondaryText;
      this.tertiary = tertiaryText;
      this.current = currentText;
      // The task kept here is the one checkSucceeded runs.
      this.cache = check;
   }

   public RecoveryContext(String primaryText, String secondaryText, Object tertiaryValue, Snapshot snapshot, Object value) {
      super();
      this.kind = 8;
      this.primary = primaryText;
      this.secondary = secondaryText;
      this.tertiary = tertiaryValue;
      this.current = snapshot;
      // Stores its five arguments in slot order with no checks.
      this.cache = value;
   }

   public RecoveryContext() {
      super();
      // Five ten-element int arrays. x, y and z alias the first three, so a write through either
      // name is seen by both.
      this.kind = 4;
      this.primary = new int[10];
      this.secondary = new int[10];
      this.tertiary = new int[10];
      this.current = new int[10];
      this.cache = new int[10];
      this.x = this.primary;
      this.y = this.secondary;
      this.z = this.tertiary;
   }

   public RecoveryContext(Connection3 owner) {
      super();
      this.kind = 0;
      // Each SlotHandler receives this context and its index, 0 to 3.
      this.secondary = new SlotHandler(this, 0);
      this.tertiary = new SlotHandler(this, 1);
      this.current = new SlotHandler(this, 2);
      this.cache = new SlotHandler(this, 3);
      this.primary = owner;
   }

   public RecoveryContext(ThreadPoolExecutor workExecutor, ScheduledThreadPoolExecutor timeoutExecutor, ThreadPoolExecutor callbackExecutor) {
      super();
      this.kind = 7;
      NanoTimeMethod clock = NanoTimeMethod.NANO_TIME;
      this.primary = workExecutor;
      this.secondary = timeoutExecutor;
      this.tertiary = callbackExecutor;
      // current holds the nano-time clock. cache starts false and serves as the busy flag for
      // scheduleWithTimeout.
      this.current = clock;
      this.cache = new AtomicBoolean();
   }

   public RecoveryContext(SwitchSupplier supplier, StepDispatcher dispatcher, MultiActionFunction function) {
      super();
      this.kind = 3;
      // Adds a NoopSupplier and Option.DEFAULT next to the given parts.
      NoopSupplier noopSupplier = new NoopSupplier(8);
      Option option = Option.DEFAULT;
      this.primary = supplier;
      this.secondary = dispatcher;
      this.tertiary = noopSupplier;
      this.current = function;
      this.cache = option;
   }

   public RecoveryContext(String alias) {
      super();
      this.kind = 1;
      this.primary = alias;
      // secondary is a fresh lock object for computeKeystoreMac, and tertiary is a 32-byte random
      // salt for the cache witness. current stays null until the first cached MAC.
      this.secondary = new Object();
      byte[] salt = new byte[32];
      new SecureRandom().nextBytes(salt);
      this.tertiary = salt;
      // Access-ordered, so the eldest entry is the least recently used one
      this.cache = new LinkedHashMap<>(16, 0.75F, true);
      // The alias is checked after the slots are set. It is rejected when TextChecks.isNullOrEmpty
      // holds or when it is longer than 128 characters, so 128 characters pass and 129 fail.
      if (TextChecks.isNullOrEmpty(alias) || alias.length() > 128) {
         ErrorReporter.report("Invalid Keystore alias");
         throw null;
      }
   }

   /**
    * Reads a certificate request body from input. For TLS 1.3 it reads the request context and the
    * extension block. Otherwise it reads the certificate types, the signature algorithms only for
    * the TLS 1.2 set, and a length-prefixed list of DER-encoded authorities.
    */
   public static RecoveryContext parse(HandshakeContext context, AccessContext input) throws IOException {
      SuiteNames version = context.parameters().hashState;
      boolean isTls13 = ByteUtils.isTls13(version);
      Vector authorities = null;
      if (isTls13) {
         // The context is prefixed by a uint8 length and the extension block by a uint16 length.
         byte[] requestContext = ByteUtils.readBytes(ByteUtils.readUint8(input), input);
         Hashtable extensions = Connection.decodeExtensions(13, ByteUtils.readBytes(ByteUtils.readUint16(input), input));
         byte[] signatureAlgorithmsData = ByteUtils.getExtension(extensions, 13);
         Vector signatureAlgorithms;
         if (signatureAlgorithmsData == null) {
            signatureAlgorithms = null;
         } else {
            ByteArrayInputStream stream = new ByteArrayInputStream(signatureAlgorithmsData);
            signatureAlgorithms = ByteUtils.readList(stream);
            Connection.checkEnd(stream);
         }

         // Signature algorithms are mandatory on this path. Without them, code 109 is reported and
         // null is returned.
         if (signatureAlgorithms != null) {
            byte[] signatureAlgorithmsCertData = ByteUtils.getExtension(extensions, 50);
            Vector signatureAlgorithmsCert;
            if (signatureAlgorithmsCertData == null) {
               signatureAlgorithmsCert = null;
            } else {
               ByteArrayInputStream stream = new ByteArrayInputStream(signatureAlgorithmsCertData);
               signatureAlgorithmsCert = ByteUtils.readList(stream);
               Connection.checkEnd(stream);
            }

            byte[] authoritiesData = ByteUtils.getExtension(extensions, 47);
            if (authoritiesData != null) {
               // Data under 5 bytes fails with code 50. So does a list length that disagrees with
               // the data: for example, 10 bytes of data must start with a length of 8.
               if (authoritiesData.length < 5) {
                  throw new CodedException2((short)50, null, null);
               }

               ByteArrayInputStream stream = new ByteArrayInputStream(authoritiesData);
               if (ByteUtils.readUint16(stream) != authoritiesData.length - 2) {
                  throw new CodedException2((short)50, null, null);
               }

               authorities = new Vector<>();
               // Entries are read until the stream is empty. Each one is decoded as an
               // AttributeSequence and checked against its own encoding before it is kept.
               while (stream.available() > 0) {
                  byte[] encoding = ByteUtils.readOpaque16(stream);
                  AttributeSequence authority = AttributeSequence.getInstance(ByteUtils.decodeAsn1(encoding));
                  ByteUtils.checkRoundTrip(authority, encoding);
                  authorities.addElement(authority);
               }
            }

            return new RecoveryContext(requestContext, null, signatureAlgorithms, signatureAlgorithmsCert, authorities);
         }

         ErrorReporter.report(109, null, "'signature_algorithms' is required");
         return null;
      }

      // Pre-1.3 path: signature algorithms are read only when the version is in the TLS 1.2 set,
      // and are null otherwise.
      boolean hasSignatureAlgorithms = SuiteNames.TLS_12.contains(version.code());
      short[] certificateTypes = ByteUtils.readCertificateTypes(input);
      Vector signatureAlgorithms = hasSignatureAlgorithms ? ByteUtils.readList(input) : null;
      byte[] authoritiesData = ByteUtils.readBytes(ByteUtils.readUint16(input), input);
      // An empty authorities block leaves authorities null. A non-empty one holds at least one
      // entry, which the do-while always reads.
      if (authoritiesData.length > 0) {
         authorities = new Vector<>();
         ByteArrayInputStream stream = new ByteArrayInputStream(authoritiesData);

         do {
            byte[] encoding = ByteUtils.readOpaque16(stream);
            AttributeSequence authority = AttributeSequence.getInstance(ByteUtils.decodeAsn1(encoding));
            ByteUtils.checkRoundTrip(authority, encoding);
            authorities.addElement(authority);
         } while (stream.available() > 0);
      }

      return new RecoveryContext(certificateTypes, signatureAlgorithms, authorities);
   }

   // HMAC-SHA256 over the UTF-8 label, a zero separator and the first length bytes of input
   public static byte[] computeHmac(SecretKey key, String label, byte[] input, int length) throws InvalidKeyException, NoSuchAlgorithmException {
      Charset charset = StandardCharsets.UTF_8;
      byte[] labelBytes = IntrinsicHelpers.getBytesNonNull(charset, label, charset);
      byte[] mac;

      try {
         Mac instance = Mac.getInstance("HmacSHA256");
         instance.init(key);
         instance.update(labelBytes);
         // The zero byte separates the label from the input. So label "ab" with input "c" gives a
         // different MAC from label "a" with input "bc".
         instance.update((byte)0);
         // Only input[0, length) is MACed. A length beyond the array fails inside Mac.update.
         instance.update(input, 0, length);
         mac = instance.doFinal();
      } finally {
         // The label bytes are zeroed even when the MAC throws.
         Arrays.fill(labelBytes, 0, labelBytes.length, (byte)0);
      }

      return mac;
   }

   /**
    * Expands secret with the labels "key" and "iv" and an empty context, both to the MAC's digest
    * length. It then keys runner and overwrites iv, which must be at least that long.
    */
   public static void deriveKeyAndIv(ConnectionParameters parameters, TrafficMac runner, byte[] iv, boolean useServerSecret) throws CodedException2 {
      Result3 secret;
      if (useServerSecret) {
         secret = parameters.serverName;
      } else {
         secret = parameters.extensionData;
      }

      // A missing secret fails with code 80 before runner or iv are touched.
      if (secret == null) {
         throw new CodedException2((short)80, null, null);
      }

      int version = parameters.peerVersion;
      int length = ((Blake)runner.digest).digestLength;
      byte[] emptyContext = ByteUtils.EMPTY_CONTEXT;
      byte[] key = BinaryReader.hkdfExpandLabel(version, length, secret, "key", emptyContext).getBytes();
      byte[] ivBytes = BinaryReader.hkdfExpandLabel(version, length, secret, "iv", emptyContext).getBytes();
      runner.setKey(key, 0, length);
      System.arraycopy(ivBytes, 0, iv, 0, length);
   }

   /**
    * The sealed size for length plaintext bytes: one content-type byte plus the decoder MAC's
    * digest length. For example, 100 bytes with a 32-byte digest gives 133.
    */
   @Override
   public int readByte(int length) {
      return ((Blake)((TrafficMac)this.secondary).digest).digestLength + (length + 1);
   }

   /**
    * The inverse of readByte: 133 - 32 - 1 = 100.
    */
   @Override
   public int writeByte(int length) {
      return length - ((Blake)((TrafficMac)this.secondary).digest).digestLength - 1;
   }

   // Results are cached by input digest; the cache is wiped when the key no longer yields the stored witness
   public byte[] computeCachedHmac(SecretKey key, String label, byte[] input, int length) throws InvalidKeyException, NoSuchAlgorithmException {
      LinkedHashMap map = (LinkedHashMap)this.cache;
      byte[] salt = (byte[])this.tertiary;
      // The witness is a MAC of the per-instance salt under key. A different key therefore gives a
      // different witness without the key itself being stored.
      byte[] witness = computeHmac(key, "example.vendor.exp6c/c0/mac-cache-key-witness/v1", salt, salt.length);
      byte[] storedWitness = (byte[])this.current;
      // The first call stores a copy. A later mismatch zeroes the old witness and every cached MAC
      // before clearing the map, so MACs made under another key are never returned.
      if (storedWitness == null) {
         this.current = Arrays.copyOf(witness, witness.length);
      } else if (!MessageDigest.isEqual(storedWitness, witness)) {
         Arrays.fill(storedWitness, 0, storedWitness.length, (byte)0);
         this.current = Arrays.copyOf(witness, witness.length);
         Iterator iterator = IntrinsicHelpers.valuesIterator(map);

         while (iterator.hasNext()) {
            byte[] cached = (byte[])iterator.next();
            Arrays.fill(cached, 0, cached.length, (byte)0);
         }

         map.clear();
      }

      // The cache key uses the SHA-256 of the slice, not the slice itself, together with length
      // and label.
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(input, 0, length);
      byte[] inputDigest = digest.digest();
      byte[] mac;

      try {
         char[] hex = new char[inputDigest.length * 2];
         int digestLength = inputDigest.length;

         // Each digest byte becomes two lowercase hex digits, high nibble first. For example, 0xA3
         // gives (0xA3 >>> 4) = 10, which is 'a', and 0xA3 & 0xf = 3, which is '3'.
         for (int index = 0; index < digestLength; index++) {
            byte value = inputDigest[index];
            int position = index * 2;
            hex[position] = "0123456789abcdef".charAt((value & 0xff) >>> 4);
            hex[position + 1] = "0123456789abcdef".charAt(value & 0xf);
         }

         String inputHex = new String(hex);
         CacheKey cacheKey = new CacheKey(length, label, inputHex);
         byte[] cachedMac = (byte[])map.get(cacheKey);
         if (cachedMac != null) {
            // On a hit the slice is hashed again. If input changed since the first hash, the call
            // throws instead of returning a MAC of other data.
            MessageDigest recheck = MessageDigest.getInstance("SHA-256");
            recheck.update(input, 0, length);
            byte[] recheckDigest = recheck.digest();

            try {
               if (!MessageDigest.isEqual(inputDigest, recheckDigest)) {
                  throw new IllegalStateException("MAC input changed during cache lookup");
               }
            } finally {
               Arrays.fill(recheckDigest, 0, recheckDigest.length, (byte)0);
            }

            return Arrays.copyOf(cachedMac, cachedMac.length);
         }

         mac = computeHmac(key, label, input, length);
         // A change during computation zeroes the fresh MAC and throws, so nothing is cached.
         MessageDigest recheck = MessageDigest.getInstance("SHA-256");
         recheck.update(input, 0, length);
         byte[] recheckDigest = recheck.digest();

         try {
            if (!MessageDigest.isEqual(inputDigest, recheckDigest)) {
               Arrays.fill(mac, 0, mac.length, (byte)0);
               throw new IllegalStateException("MAC input changed during computation");
            }
         } finally {
            Arrays.fill(recheckDigest, 0, recheckDigest.length, (byte)0);
         }

         // The map keeps its own copy while the caller receives mac. An entry this replaces is
         // zeroed.
         byte[] replaced = (byte[])map.put(cacheKey, Arrays.copyOf(mac, mac.length));
         if (replaced != null) {
            Arrays.fill(replaced, 0, replaced.length, (byte)0);
         }

         this.evictCache();
      } finally {
         // The witness and the input digest are zeroed on every exit: a hit, a miss or an
         // exception.
         Arrays.fill(witness, 0, witness.length, (byte)0);
         Arrays.fill(inputDigest, 0, inputDigest.length, (byte)0);
      }

      return mac;
   }

   // Drops the least recently used entries, wiping them, until at most 16 remain
   public void evictCache() {
      LinkedHashMap map = (LinkedHashMap)this.cache;
      while (map.size() > 16) {
         // An access-ordered LinkedHashMap iterates least recently used first, so each pass drops
         // the oldest entry. For example, 17 entries lose exactly one.
         Iterator iterator = map.entrySet().iterator();
         if (!iterator.hasNext()) {
            ThrowHelpers.throwIllegalState("Check failed.");
            break;
         }

         Object entry = iterator.next();
         Object value = ((Map.Entry)entry).getValue();
         byte[] cached = (byte[])value;
         Arrays.fill(cached, 0, cached.length, (byte)0);
         iterator.remove();
      }
   }

   @Override
   public boolean isOpen() {
      return true;
   }

   @Override
   public SealedRecord sendRequest(long sequence, short type, SuiteNames version, byte[] buffer, int offset, int length) {
      TrafficMac runner = (TrafficMac)this.tertiary;
      int macLength = ((Blake)runner.digest).digestLength;
      runner.reset();
      byte[] iv = (byte[])this.cache;
      int ivLength = iv.length;
      byte[] nonce = new byte[ivLength];
      // The sequence is written at offset ivLength - 8 of a zeroed nonce, which
      // BinaryReader.xorInto then combines with the IV. With a 32-byte IV, the sequence sits at
      // offsets 24 to 31.
      ByteUtils.writeSequence(sequence, ivLength - 8, nonce);
      BinaryReader.xorInto(ivLength, iv, nonce);
      runner.update(nonce, 0, ivLength);
      // innerLength adds the type byte. For example, 100 payload bytes with a 32-byte tag give a
      // recordLength of 133 and a 138-byte record that counts the 5 header positions.
      int innerLength = length + 1;
      int recordLength = macLength + innerLength;
      int totalLength = 5 + recordLength;
      byte[] record = new byte[totalLength];
      byte[] header = new byte[5];
      // The outer type is always 23, whatever type is; the real type travels in record[5 +
      // length].
      header[0] = 23;
      ByteUtils.writeVersion(version, header, 1);
      ByteUtils.writeLength(header, recordLength, 3);

      try {
         System.arraycopy(buffer, offset, record, 5, length);
         record[5 + length] = (byte)type;
         runner.update(header, 0, 5);
         runner.update(record, 5, innerLength);
         ((Blake)runner.digest).finishInto(length + 6, record);
      } catch (RuntimeException e) {
         // A runtime failure is reported with code 80 and yields null.
         ErrorReporter.report(80, e, null);
         return null;
      }

      return new SealedRecord(record, totalLength, (short)23);
   }

   @Override
   public void flush() throws CodedException2 {
      SessionKeyHolder holder = (SessionKeyHolder)this.primary;
      deriveKeyAndIv(
         ((HandshakeContext)holder.target).connectionParameters(), (TrafficMac)this.tertiary, (byte[])this.cache, ((HandshakeContext)holder.target).isServer()
      );
   }

   @Override
   public TlsPacket receiveResponse(long sequence, short type, SuiteNames version, byte[] buffer, int offset, int length) throws CodedException2 {
      TrafficMac runner = (TrafficMac)this.secondary;
      int macLength = ((Blake)runner.digest).digestLength;
      int contentLength = length - macLength;
      // The record must hold the tag and at least one type byte, or it fails with code 50. With a
      // 32-byte tag, length must be at least 33.
      if (contentLength < 1) {
         throw new CodedException2((short)50, null, null);
      }

      runner.reset();
      byte[] iv = (byte[])this.current;
      int ivLength = iv.length;
      byte[] nonce = new byte[ivLength];
      ByteUtils.writeSequence(sequence, ivLength - 8, nonce);
      BinaryReader.xorInto(ivLength, iv, nonce);
      runner.update(nonce, 0, ivLength);
      byte[] header = new byte[5];
      // The header MACed here carries the incoming type and the full length, tag included.
      header[0] = (byte)type;
      ByteUtils.writeVersion(version, header, 1);
      ByteUtils.writeLength(header, length, 3);

      try {
         runner.update(header, 0, 5);
         runner.update(buffer, offset, contentLength);
         // The computed tag is compared with the macLength bytes after the content. A mismatch
         // throws code 20; a runtime failure while MACing is reported with code 20 and returns
         // null.
         if (!Objects2.verifyTag(macLength, offset + contentLength, runner.finish(), buffer)) {
            throw new CodedException2((short)20, null, null);
         }
      } catch (RuntimeException e) {
         ErrorReporter.report(20, e, null);
         return null;
      }

      // The last non-zero byte of the plaintext is the real content type; zeros after it are padding
      while (--contentLength >= 0) {
         byte value = buffer[offset + contentLength];
         if (value != 0) {
            return new TlsPacket(offset, contentLength, (short)(value & 0xff), buffer);
         }
      }

      // An all-zero plaintext has no type byte and fails with code 10.
      throw new CodedException2((short)10, null, null);
   }

   @Override
   public void reset() throws CodedException2 {
      SessionKeyHolder holder = (SessionKeyHolder)this.primary;
      deriveKeyAndIv(
         ((HandshakeContext)holder.target).connectionParameters(), (TrafficMac)this.secondary, (byte[])this.current, !((HandshakeContext)holder.target).isServer()
      );
   }

   /**
    * Runs the stored task. Any throwable gives false; otherwise the task's result is returned as
    * the answer.
    */
   public boolean checkSucceeded() {
      ResourceCallTask task = (ResourceCallTask)this.cache;
      Object result;

      try {
         result = task.call();
      } catch (Throwable e) {
         result = new Failure(e);
      }

      Boolean fallback = Boolean.FALSE;
      return (Boolean)(result instanceof Failure ? fallback : result);
   }

   public byte[] computeKeystoreMac(int length, String label, byte[] input) {
      try {
         SecretKey key = null;
         // The slice must satisfy 0 <= length <= input.length. For example, length 10 on a 5-byte
         // input goes to ErrorReporter.report as an invalid slice and is followed by return null.
         if (length >= 0 && input.length - length >= 0) {
            byte[] mac;
            // Holding the secondary lock across keystore load, key lookup and MAC keeps two
            // callers of this method from using the cache map and witness at once.
            synchronized (this.secondary) {
               // The Android keystore is loaded and queried on every call. Only a SecretKey under
               // the alias is used; anything else counts as missing.
               KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
               keyStore.load(null);
               Key storedKey = keyStore.getKey((String)this.primary, null);
               if (storedKey instanceof SecretKey) {
                  key = (SecretKey)storedKey;
               }

               if (key == null) {
                  throw new IllegalStateException("C0 journal MAC key is missing");
               }

               // Inputs of 64 KiB and more go through the cache
               mac = length < 65536 ? computeHmac(key, label, input, length) : this.computeCachedHmac(key, label, input, length);
            }

            return mac;
         }

         ErrorReporter.report("Invalid MAC input slice");
         return null;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /** Runs operation on the work executor, as scheduleWithTimeout does. */
   public PendingResult submit(Transform operation) {
      return scheduleWithTimeout(operation);
   }

   // Runs one operation at a time; a timeout is scheduled 15 seconds ahead
   public PendingResult scheduleWithTimeout(Transform operation) {
      // The flag moves from false to true atomically. A call made while it is set gets an already
      // failed PendingResult with BUSY and never touches the executors.
      if (!((AtomicBoolean)this.cache).compareAndSet(false, true)) {
         LockFailure contention = LockFailure.BUSY;
         CompletableFuture future = new CompletableFuture<>();
         future.completeExceptionally(new ReadException(contention));
         CancelHook cancelHook = new CancelHook(25);
         return new PendingResult(future, cancelHook);
      }

      TimedFuture timedFuture = new TimedFuture(this);

      try {
         // The timeout is scheduled before the work is submitted. Under timedFuture.lock, it is
         // cancelled if the work already completed, and otherwise stored on timedFuture.
         ScheduledFuture timeout = ((ScheduledThreadPoolExecutor)this.secondary)
            .schedule(new TimeoutRunnable(19, timedFuture), 15000L, TimeUnit.MILLISECONDS);
         synchronized (timedFuture.lock) {
            if (timedFuture.completed) {
               timeout.cancel(false);
            } else {
               timedFuture.timeoutTask = timeout;
            }
         }

         ((ThreadPoolExecutor)this.primary).execute(new TimeoutRunnable(timedFuture, operation, 20));
      } catch (RejectedExecutionException e) {
         // If either executor rejects, the result is finished with BUSY and the flag is cleared so
         // a later call can run.
         TimedFuture.finish(timedFuture, null, new ReadException(LockFailure.BUSY), 1);
         ((AtomicBoolean)this.cache).set(false);
      }

      return timedFuture.timeoutGuard;
   }

   /**
    * Round-trips both stored certificates through the codec against their own accounts and
    * discards the results, so the call has effect only through what the codec does.
    */
   public void revalidate() {
      CborOptions limits = IdentityRecoveryCodec.descriptorLimits;
      IdentityRecoveryCodec.parseDeviceEpochCertificate(
         IdentityRecoveryCodec.serializeDeviceEpochCertificate((RecoveryDeviceEpochCertificate)this.current), (RecoveryAccountDescriptor)this.secondary
      );
      IdentityRecoveryCodec.parseDeviceEpochCertificate(
         IdentityRecoveryCodec.serializeDeviceEpochCertificate((RecoveryDeviceEpochCertificate)this.cache), (RecoveryAccountDescriptor)this.tertiary
      );
   }

   /**
    * Builds a new kind 5 context from this one's accounts and certificates with another binding.
    * The constructor copies them again and checks the new binding against them.
    */
   public RecoveryContext withParams(RecoveryControlBinding binding) {
      return new RecoveryContext(
         (RecoveryAccountDescriptor)this.secondary,
         (RecoveryAccountDescriptor)this.tertiary,
         (RecoveryDeviceEpochCertificate)this.current,
         (RecoveryDeviceEpochCertificate)this.cache,
         binding
      );
   }

   // Rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
      // original throwable propagates as it is. The return type only lets callers write throw.
      throw (T)thrown;
   }

   @Override
   public String toString() {
      // Kinds 5 and 6 return fixed text, so their contents never appear in the string. Other kinds
      // use Object's identity string.
      switch (this.kind) {
         case 5:
            return "RecoveryControlContext(trusted-input, REDACTED)";
         case 6:
            return "RecoveryGrantAcknowledgement(REDACTED)";
         default:
            return super.toString();
      }
   }
}
