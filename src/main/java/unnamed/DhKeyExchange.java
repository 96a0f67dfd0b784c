/*
 * Carries out one side of a handshake key exchange, with behaviour chosen by mode. Mode 0 reads a
 * signed server point in checkAccess, starts a SecretStorage exchange, writes its own key bytes in
 * getBytes and opens the agreed result in createResult. Mode 1 reads prime, generator, salt and
 * server value in checkAccess. It matches the group against a registry held in context, then
 * derives the secret in createResult through a CerchiaLedger. The fields are shared between these
 * steps and change type by mode, so dispatch must run before checkAccess, and process must run
 * before getBytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * Key exchange in two variants selected by {@link #mode}: 0 works through a key agreement,
 * 1 checks the server's group parameters against the accepted groups.
 */
public final class DhKeyExchange extends FrameCodec2 implements TerminalFrame {
   /**
    * Set by dispatch from the event's first certificate. checkAccess passes it to writeCertVerify,
    * so dispatch has to come first.
    */
   public CertificateBase serverCertificate;
   /**
    * In mode 0 this is the SecretStorage built in checkAccess or getBytes. In mode 1 it is the
    * server value reduced modulo the prime.
    */
   public Object exchangeValue;
   public final int mode;
   /**
    * In mode 0 this is a ParserBudget, given to the constructor and replaced in checkAccess. In
    * mode 1 it is read as a SoundItemRegistry of accepted groups. The one-argument constructor
    * leaves it null, so it must be assigned before checkAccess.
    */
   public Object context;
   /**
    * In mode 0 this holds the HandshakeResult from process, which getBytes reads. In mode 1 it
    * holds the LedgerKeyParams built in checkAccess, which createResult reads.
    */
   public Object keyParams;

   public DhKeyExchange(int keyExchange) {
      super(keyExchange);
      this.mode = 1;
   }

   public DhKeyExchange(int keyExchange, ParserBudget secureRandom) {
      super(keyExchange);
      this.mode = 0;
      boolean supported;
      // Only key exchange values 17 and 19 are accepted. Any other value goes to
      // ErrorReporter.reject, and construction fails with an exception.
      if (keyExchange != 17 && keyExchange != 19) {
         supported = false;
      } else {
         supported = true;
      }

      if (supported) {
         this.keyParams = null;
         this.serverCertificate = null;
         this.context = secureRandom;
      } else {
         ErrorReporter.reject("unsupported key exchange algorithm");
         throw null;
      }
   }

   @Override
   public final void writeTo(SizedOutputBuffer out) {
      switch (this.mode) {
         case 0:
            byte[] keyBytes = ((SecretStorage)this.exchangeValue).getKeyBytes();
            ByteUtils.writeBytes(keyBytes, out);
            return;
         default:
            throw null;
      }
   }

   @Override
   public final Result3 createResult() throws CodedException2 {
      switch (this.mode) {
         case 0:
            // Needs exchangeValue to already hold the SecretStorage from checkAccess or getBytes.
            Result3 agreed = ((SecretStorage)this.exchangeValue).open();
            return agreed;
         default:
            LedgerKeyParams runner = (LedgerKeyParams)this.keyParams;
            BigInteger serverValue = (BigInteger)this.exchangeValue;
            CerchiaLedger ledger = (CerchiaLedger)runner.ledger;
            Object result = null;
            BigInteger secret;

            try {
               // A rejected server value is reported with code 47, and null is returned instead of
               // a result.
               secret = ledger.deriveSecret(serverValue);
            } catch (InvalidPublicValue e) {
               ErrorReporter.report(47, e, null);
               return (Result3)result;
            }

            HandshakeContext handshake = (HandshakeContext)this.payload;
            CryptoSource source = handshake.source;
            // The secret is encoded as unsigned bytes. Result3 receives that encoding after it
            // passes through stripLeadingZeros.
            byte[] secretBytes = BigIntegers.toUnsignedBytes(secret);
            source.getClass();
            byte[] copied = Objects2.stripLeadingZeros(secretBytes);
            result = new Result3(source, copied);
            return (Result3)result;
      }
   }

   @Override
   public final byte[] getBytes() {
      switch (this.mode) {
         case 0:
            // Starting the exchange here replaces any earlier SecretStorage in exchangeValue. The
            // finished data written next uses keyParams, which is null unless process has run.
            SizedOutputBuffer buffer = new SizedOutputBuffer(2);
            Decoder.writeHeader((ParserBudget)this.context, buffer);
            HandshakeContext handshake = (HandshakeContext)this.payload;
            CryptoSource source = handshake.source;
            ParserBudget budget = (ParserBudget)this.context;
            SecretStorage storage = source.startExchange(budget).build();
            this.exchangeValue = storage;
            byte[] keyBytes = storage.getKeyBytes();
            ByteUtils.writeBytes(keyBytes, buffer);
            HandshakeContext finishContext = (HandshakeContext)this.payload;
            HandshakeResult credentials = (HandshakeResult)this.keyParams;
            ByteUtils.writeFinished(finishContext, credentials, buffer);
            byte[] encoded = buffer.toByteArray();
            return encoded;
         default:
            throw null;
      }
   }

   @Override
   public short[] getShorts() {
      switch (this.mode) {
         case 0:
            // Mode 0 declares these three short values. Mode 1 falls back to the superclass list.
            short[] types = new short[]{2, 64, 1};
            return types;
         default:
            return super.getShorts();
      }
   }

   @Override
   public final void apply(HandshakeResult credentials) throws CodedException2 {
      switch (this.mode) {
         case 0:
            ByteUtils.parseResult(credentials);
            return;
         default:
            throw new CodedException2((short)80, null, null);
      }
   }

   @Override
   public final void verify(AccessContext input) {
      switch (this.mode) {
         case 0:
            // The peer point is fed into the budget's highWater and then stored in the current
            // SecretStorage. This needs exchangeValue to be set already.
            byte[] point = ByteUtils.readTagged(1, input);
            Decoder.absorb(((ParserBudget)this.context).highWater, point);
            ((SecretStorage)this.exchangeValue).setKeyBytes(point);
            return;
         default:
            throw null;
      }
   }

   @Override
   public final void dispatch(Event event) throws CodedException2 {
      switch (this.mode) {
         case 0:
            CertificateBase certificate = event.getCertificate(0);
            this.serverCertificate = certificate;
            return;
         default:
            // When the inherited code is 21, mode 1 refuses a certificate with code 80.
            short code = (short) this.code;
            if (code == 21) {
               throw new CodedException2((short)80, null, null);
            } else {
               CertificateBase received = event.getCertificate(0);
               this.serverCertificate = received;
               return;
            }
      }
   }

   @Override
   public final void process(HandshakeResult credentials) throws CodedException2 {
      switch (this.mode) {
         case 0:
            // Mode 0 keeps the parsed result for getBytes. Mode 1 parses it but keeps nothing.
            this.keyParams = ByteUtils.parseResult(credentials);
            return;
         default:
            short code = (short) this.code;
            if (code == 21) {
               throw new CodedException2((short)80, null, null);
            } else {
               ByteUtils.parseResult(credentials);
               return;
            }
      }
   }

   @Override
   public final void checkAccess(AccessContext input) throws IOException {
      switch (this.mode) {
         case 0:
            // Every byte read through teeIn is copied into digestBuffer. The budget and the point
            // are read through the tee, so they are covered. writeCertVerify reads the signature
            // from the raw input, so the signature itself is not copied.
            SizedOutputBuffer digestBuffer = new SizedOutputBuffer(2);
            TeeInputStream teeIn = new TeeInputStream(input, digestBuffer);
            ParserBudget budget = Decoder.createBudget((HandshakeContext)this.payload, teeIn);
            this.context = budget;
            byte[] point = ByteUtils.readTagged(1, teeIn);
            HandshakeContext handshake = (HandshakeContext)this.payload;
            CertificateBase certificate = this.serverCertificate;
            ByteUtils.writeCertVerify(handshake, input, certificate, digestBuffer);
            HandshakeContext exchangeContext = (HandshakeContext)this.payload;
            CryptoSource source = exchangeContext.source;
            ParserBudget currentBudget = (ParserBudget)this.context;
            SecretStorage storage = source.startExchange(currentBudget).build();
            this.exchangeValue = storage;
            Decoder.absorb(((ParserBudget)this.context).highWater, point);
            ((SecretStorage)this.exchangeValue).setKeyBytes(point);
            return;
         default:
            SizedOutputBuffer signedBuffer = null;
            InputStream in;
            // With code 21 the parameters are read directly and no signature check runs. With any
            // other code they are copied into signedBuffer for writeCertVerify.
            if (this.code != 21) {
               SizedOutputBuffer newBuffer = new SizedOutputBuffer(2);
               TeeInputStream teeStream = new TeeInputStream(input, newBuffer);
               signedBuffer = newBuffer;
               in = teeStream;
            } else {
               in = input;
            }

            // Each value is read as an unsigned magnitude, so a single byte 0x80 gives 128 rather
            // than -128. The read order is prime, generator, tagged salt, then server value.
            BigInteger prime = new BigInteger(1, ByteUtils.readBytes((InputStream)in));
            BigInteger generator = new BigInteger(1, ByteUtils.readBytes((InputStream)in));
            byte[] salt = ByteUtils.readTagged(1, (InputStream)in);
            BigInteger serverPublic = new BigInteger(1, ByteUtils.readBytes((InputStream)in));
            Objects2.stripLeadingZeros(salt);
            if (signedBuffer != null) {
               HandshakeContext verifyContext = (HandshakeContext)this.payload;
               CertificateBase peerCertificate = this.serverCertificate;
               ByteUtils.writeCertVerify(verifyContext, input, peerCertificate, signedBuffer);
            }

            // the offered parameters must match one of the accepted groups
            BigInteger[] groupParams = (BigInteger[])new BigInteger[]{prime, generator}.clone();
            Vector groups = ((SoundItemRegistry)this.context).items;
            int index = 0;

            // Groups are scanned in order, and the first one whose prime and generator both equal
            // the offered pair is used. An empty registry or no match ends in code 71.
            for (int count = groups.size(); index < count; index++) {
               ScalarPair group = (ScalarPair)groups.elementAt(index);
               BigInteger[] candidate = (BigInteger[])groupParams.clone();
               BigInteger candidatePrime = candidate[0];
               BigInteger groupPrime = group.scalarR;
               if (candidatePrime == groupPrime || candidatePrime.equals(groupPrime)) {
                  BigInteger candidateGenerator = candidate[1];
                  BigInteger groupGenerator = group.scalarS;
                  if (candidateGenerator == groupGenerator || candidateGenerator.equals(groupGenerator)) {
                     // The server value is reduced modulo the prime, and zero is rejected with
                     // code 47. For example, with prime 23 a value of 46 fails, while 50 is stored
                     // as 4.
                     BigInteger reduced = serverPublic.mod(prime);
                     BigInteger zero = BigInteger.ZERO;
                     if (reduced.equals(zero)) {
                        throw new CodedException2((short)47, null, null);
                     }

                     this.exchangeValue = reduced;
                     CryptoSource cryptoSource = ((HandshakeContext)this.payload).source;
                     cryptoSource.getClass();
                     groupParams = (BigInteger[])groupParams.clone();
                     BigInteger chosenPrime = groupParams[0];
                     BigInteger chosenGenerator = groupParams[1];
                     // The ledger is given the matched prime and generator, the digest from
                     // digestFor(2) and the source's SecureRandom. createResult later uses it to
                     // derive the secret.
                     CerchiaLedger ledger = new CerchiaLedger(5);
                     Digest digest = DigestParent.digestFor(2);
                     SecureRandom random = cryptoSource.random;
                     ledger.store = chosenPrime;
                     ledger.state = chosenGenerator;
                     ledger.monitor = digest;
                     ledger.pending = random;
                     LedgerKeyParams runner = new LedgerKeyParams(ledger);
                     this.keyParams = runner;
                     return;
                  }
               }
            }

            throw new CodedException2((short)71, null, null);
      }
   }

   @Override
   public final boolean isKx() {
      switch (this.mode) {
         case 0:
         default:
            return true;
      }
   }

   @Override
   public final void close() throws CodedException2 {
      // Mode 0 always fails here with code 80. Mode 1 returns normally only when code is 21.
      switch (this.mode) {
         case 0:
            throw new CodedException2((short)80, null, null);
         default:
            short code = (short) this.code;
            if (code != 21) {
               throw new CodedException2((short)80, null, null);
            } else {
               return;
            }
      }
   }
}
