/*
 * One class that plays several unrelated roles, chosen by kind and by what target holds; each
 * method casts target to the one type it needs, so it is only meaningful on a holder built for
 * that role. Roles include 32-byte key agreement with a key stored by setKey, Reed-Solomon error
 * correction over a GaloisField, access to a recovery return proposal, per-key mutual exclusion
 * over a HashMap, a lazily created block engine, TLS parameter lookup and a CA certificate checked
 * at construction. Constructors fix the role by storing a default, given or derived target.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class SessionKeyHolder implements AsymmetricEngine, KeyAgreement {
   // Selects which role this holder plays; decides what target contains.
   public int kind;
   public Object target;

   /**
    * Kind 9 gets the HashMap acquireLock needs, 10 an AtomicReference starting at
    * SessionStatus.OFFERED, 11 a single-thread executor, and every other kind the HandshakeStage
    * EnumMap ensureEntry needs.
    */
   public SessionKeyHolder(int kind) {
      this.kind = kind;
      switch (kind) {
         case 9:
            this.target = new HashMap<>();
            return;
         case 10:
            {
               SessionStatus status = SessionStatus.OFFERED;
               this.target = new AtomicReference<>(status);
               return;
            }
         case 11:
            {
               ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(32);
               AppThreadFactory threadFactory = new AppThreadFactory(7);
               TimeUnit unit = TimeUnit.SECONDS;
               // One thread and up to 32 waiting tasks; with allowCoreThreadTimeOut the thread
               // ends after 30 idle seconds and is recreated for the next task, and a task beyond
               // a full queue is rejected under the executor's default policy.
               ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, unit, queue, threadFactory);
               executor.allowCoreThreadTimeOut(true);
               this.target = executor;
               return;
            }
         default:
            this.target = new EnumMap<>(HandshakeStage.class);
      }
   }

   public SessionKeyHolder(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Leaves target null; init creates its engine on first use.
    */
   public SessionKeyHolder(int kind, boolean unused) {
      this.kind = kind;
   }

   public SessionKeyHolder(SocialTableManager accountStore) {
      this.kind = 0;
      this.target = accountStore;
   }

   /**
    * Kind 3: target is what openRecoveryReturn yields, read later as a RecoveryReturnProposal by
    * copy, getEncodedKey and getSignature.
    */
   public SessionKeyHolder(RecoveryWriteGrantEntry writeGrant, RecoveryReturnProposal authority) {
      this(3, RecoveryReturnCodec.openRecoveryReturn(writeGrant, authority.getPayload()));
   }

   /**
    * Kind 6: the input must parse to exactly one X.509 certificate that is a CA, may sign
    * certificates and is valid now. Apart from the length check, every failure, including the
    * requirement errors thrown inside the try and checkValidity's expiry errors, is caught and
    * reported as a CONFIG error. Parsing uses a private copy that is zero-filled in finally,
    * leaving the caller's array as it was.
    */
   public SessionKeyHolder(byte[] certificatePem) {
      this.kind = 6;
      ConnectionErrorCode errorCode = ConnectionErrorCode.CONFIG;
      int length = certificatePem.length;
      // Example: 16384 bytes pass, while 0 or 16385 bytes fail before any parsing.
      if (1 > length || length >= 16385) {
         ErrorReporter.fail("Failed requirement.");
         throw null;
      }
      byte[] copy = Arrays.copyOf(certificatePem, certificatePem.length);
      try {
         Collection certificates = CertificateFactory.getInstance("X.509")
               .generateCertificates(new ByteArrayInputStream(copy));
         if (certificates.size() != 1) {
            throw new IllegalArgumentException("Failed requirement.");
         }
         Object first = ListUtil.first(certificates);
         X509Certificate certificate;
         if (first instanceof X509Certificate) {
            certificate = (X509Certificate) first;
         } else {
            certificate = null;
         }
         if (certificate == null) {
            RelayProtocol2.failWith(errorCode);
            throw null;
         }
         this.target = certificate;
         // Only a CA certificate that is allowed to sign certificates (keyCertSign) is accepted.
         if (certificate.getBasicConstraints() >= 0) {
            boolean[] keyUsage = certificate.getKeyUsage();
            if (keyUsage != null
                  ? Objects2.areEqual(5 < keyUsage.length ? Boolean.valueOf(keyUsage[5]) : null, Boolean.TRUE)
                  : false) {
               certificate.checkValidity();
               return;
            }
         }
         throw new IllegalArgumentException("Failed requirement.");
      } catch (Exception e) {
         RelayProtocol2.failWith(errorCode);
         throw null;
      } finally {
         Arrays.fill(copy, 0, copy.length, (byte)0);
      }
   }

   /**
    * The deadline's throwIfFailed runs first; then the condition must return true, or the call
    * fails with an illegal-state error.
    */
   public static final void awaitCondition(LocalDeadlineWindow deadline, ConditionalAction condition) {
      deadline.throwIfFailed();
      if ((Boolean) condition.invoke()) {
         return;
      }
      ThrowHelpers.throwIllegalState("Table content request ended");
   }

   @Override
   public void agree(ParameterSet2 theirKey, byte[] buffer, int offset) {
      // Only the first 32 bytes of the peer key are copied, and a shorter key makes arraycopy
      // throw. The secret goes into buffer from offset, and a false result from computeAgreement
      // becomes an illegal-state error.
      FixedKey32 ownKey = (FixedKey32) this.target;
      HpkeKey publicKey = (HpkeKey) theirKey;
      byte[] peerBytes = new byte[32];
      System.arraycopy(publicKey.key, 0, peerBytes, 0, 32);
      if (ProtocolCodec.computeAgreement(offset, ownKey.keyBytes, peerBytes, buffer)) {
         return;
      }
      ThrowHelpers.throwIllegalState("X25519 agreement failed");
   }

   /**
    * Corrects received in place and returns how many symbols changed, with count syndromes
    * checked. Returns 0 with received untouched when every syndrome is zero; an empty array is an
    * illegal argument.
    */
   public int correctErrors(int count, int[] received) throws ReedSolomonException {
      GaloisField field = (GaloisField) this.target;
      if (received.length != 0) {
         // Strip leading zero coefficients.
         int length = received.length;
         int[] coefficients;
         // Example: {0, 0, 5, 7} becomes {5, 7} and {0, 0} becomes {0}; received itself keeps its
         // length, which the correction step at the end relies on.
         if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < length && received[firstNonZero] == 0; firstNonZero++) {}
            if (firstNonZero == length) {
               coefficients = new int[]{0};
            } else {
               int trimmedLength = length - firstNonZero;
               coefficients = new int[trimmedLength];
               System.arraycopy(received, firstNonZero, coefficients, 0, trimmedLength);
            }
         } else {
            coefficients = received;
         }

         // Syndromes: the received polynomial evaluated at successive powers of the generator.
         int[] syndromes = new int[count];
         boolean noError = true;
         for (int i = 0; i < count; i++) {
            // Addition in a binary field is XOR: at point 0 only the constant term (the last
            // coefficient) survives, at point 1 the value is the XOR of all coefficients, and
            // otherwise Horner's rule runs from the highest-degree coefficient.
            int point = field.expTable[field.generatorBase + i];
            int evaluation;
            if (point == 0) {
               evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
               int coefficientCount = coefficients.length;
               evaluation = 0;
               for (int j = 0; j < coefficientCount; j++) {
                  evaluation ^= coefficients[j];
               }
            } else {
               evaluation = coefficients[0];
               int coefficientCount = coefficients.length;
               for (int j = 1; j < coefficientCount; j++) {
                  evaluation = field.multiply(point, evaluation) ^ coefficients[j];
               }
            }
            // Stored back to front, so the syndrome for generatorBase + 0 becomes the constant
            // term of the polynomial built below.
            syndromes[count - 1 - i] = evaluation;
            if (evaluation != 0) {
               noError = false;
            }
         }
         if (noError) {
            return 0;
         }

         // Extended Euclidean algorithm yields the error locator and evaluator polynomials.
         GaloisPolynomial remainder = new GaloisPolynomial(field, syndromes);
         GaloisPolynomial lastRemainder = field.buildMonomial(count, 1);
         GaloisPolynomial zero = field.zero;
         if (lastRemainder.degree() >= remainder.degree()) {
            GaloisPolynomial swap = lastRemainder;
            lastRemainder = remainder;
            remainder = swap;
         }
         GaloisPolynomial t = field.one;
         GaloisPolynomial tLast = zero;
         // Stops once the newest remainder's degree drops below count / 2; with count 10 that is
         // degree 4 or less. t becomes the locator and that remainder the evaluator.
         while (lastRemainder.degree() * 2 >= count) {
            if (lastRemainder.isZero()) {
               throw new ReedSolomonException("r_{i-1} was zero");
            }
            int leadingInverse = field.inverse(lastRemainder.coefficient(lastRemainder.degree()));
            GaloisPolynomial quotient = zero;
            int degreeDiff;
            int scale;
            for (; remainder.degree() >= lastRemainder.degree() && !remainder.isZero();
                  remainder = remainder.add(lastRemainder.multiplyByMonomial(degreeDiff, scale))) {
               degreeDiff = remainder.degree() - lastRemainder.degree();
               scale = field.multiply(remainder.coefficient(remainder.degree()), leadingInverse);
               quotient = quotient.add(field.buildMonomial(degreeDiff, scale));
            }
            GaloisPolynomial nextT = quotient.multiply(t).add(tLast);
            if (remainder.degree() >= lastRemainder.degree()) {
               throw new IllegalStateException("Division algorithm failed to reduce polynomial? r: " + remainder
                     + ", rLast: " + lastRemainder);
            }
            GaloisPolynomial swap = remainder;
            remainder = lastRemainder;
            lastRemainder = swap;
            tLast = t;
            t = nextT;
         }
         int sigmaTildeAtZero = t.coefficient(0);
         if (sigmaTildeAtZero == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
         }
         GaloisPolynomial[] sigmaOmega = new GaloisPolynomial[2];
         int inverse = field.inverse(sigmaTildeAtZero);
         sigmaOmega[0] = t.multiplyScalar(inverse);
         sigmaOmega[1] = lastRemainder.multiplyScalar(inverse);
         GaloisPolynomial sigma = sigmaOmega[0];
         GaloisPolynomial omega = sigmaOmega[1];

         // Error locations are the inverses of the roots of sigma.
         int errorCount = sigma.degree();
         int[] locations;
         // With sigma = a*x + 1 the root is 1/a, whose inverse is a, so the coefficient of x is
         // the location itself.
         if (errorCount == 1) {
            locations = new int[]{sigma.coefficient(1)};
         } else {
            locations = new int[errorCount];
            int found = 0;
            // Every nonzero field element is tried as a root until errorCount roots are found.
            for (int i = 1; i < field.size && found < errorCount; i++) {
               if (sigma.evaluateAt(i) == 0) {
                  locations[found] = field.inverse(i);
                  found++;
               }
            }
            if (found != errorCount) {
               throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
         }

         // Error magnitudes (Forney).
         int locationCount = locations.length;
         int[] magnitudes = new int[locationCount];
         for (int i = 0; i < locationCount; i++) {
            int locationInverse = field.inverse(locations[i]);
            int denominator = 1;
            for (int j = 0; j < locationCount; j++) {
               if (i != j) {
                  int term = field.multiply(locations[j], locationInverse);
                  // Flipping the low bit adds 1 in a binary field, so each factor is 1 + X_j /
                  // X_i; for example 6 becomes 7 and 7 becomes 6.
                  denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
               }
            }
            int magnitude = magnitudes[i] = field.multiply(omega.evaluateAt(locationInverse), field.inverse(denominator));
            if (field.generatorBase != 0) {
               magnitudes[i] = field.multiply(magnitude, locationInverse);
            }
         }

         int i = 0;
         while (i < locations.length) {
            // Positions count back from the end of the untrimmed array: with 26 symbols and a
            // location whose log is 3, symbol 22 is corrected. Location 0 has no logarithm and is
            // an illegal argument.
            int lastIndex = received.length - 1;
            int location = locations[i];
            if (location != 0) {
               int position = lastIndex - field.logTable[location];
               if (position < 0) {
                  throw new ReedSolomonException("Bad error location");
               }
               received[position] ^= magnitudes[i];
               i++;
               continue;
            }
            ThrowHelpers.throwIllegalArgument();
            return 0;
         }
         return locations.length;
      }
      ThrowHelpers.throwIllegalArgument();
      return 0;
   }

   /**
    * The negotiated TLS parameters of the handshake this holder carries: target is the handshake's
    * HandshakeState, or the library's TlsContext (connection parameters once established, else the
    * handshake's).
    */
   public SessionParameters securityParameters() {
      if (this.target instanceof HandshakeState) {
         return ((HandshakeState) this.target).getParameters();
      }
      org.bouncycastle.tls.TlsContext context = (org.bouncycastle.tls.TlsContext) this.target;
      org.bouncycastle.tls.SecurityParameters parameters = context.getSecurityParametersConnection();
      return new SessionParameters(parameters != null ? parameters : context.getSecurityParametersHandshake());
   }

   public SessionKeyHolder copy() {
      // Builds a fresh kind-3 holder by reopening the proposal with its own grantEntry and with
      // itself as authority.
      RecoveryReturnProposal proposal = (RecoveryReturnProposal) this.target;
      return new SessionKeyHolder(proposal.grantEntry, proposal);
   }

   public byte[] getEncodedKey() {
      return ((RecoveryReturnProposal) this.target).grantEntry.key().toByteArray();
   }

   public IdentityKeyPair getPrimaryKey() {
      return ((SocialTableManager) this.target).store.primaryKey();
   }

   public ConnectionParameters getResult() {
      return ((HandshakeContext) this.target).result();
   }

   public byte[] getSignature() {
      KeyHolder signature = ((RecoveryReturnProposal) this.target).senary;
      // RecoverySchema.controlDigestTag goes in front of the proposal's bytes before CBOR byte-string
      // encoding.
      return CborCodec.encodeBytes(ByteArrays.concat(RecoverySchema.controlDigestTag, (byte[]) signature.body));
   }

   @Override
   public int getKeySize() {
      return 32;
   }

   /**
    * Runs task only after taking the CallGate semaphore shared by every caller with an equal key.
    * activeCount counts current users, so the gate outlives each waiter and the last one removes
    * it. Deadline and condition are checked before waiting, on each wait slice and just before
    * task runs.
    */
   public void acquireLock(ValuePair key, LocalDeadlineWindow deadline, ConditionalAction condition, Task task) throws InterruptedException {
      awaitCondition(deadline, condition);
      CallGate callGate;
      boolean acquired;
      // Lookup, creation and the increment share the map's lock, so no thread can remove the gate
      // between finding it and counting itself in.
      synchronized ((HashMap) this.target) {
         HashMap map = (HashMap) this.target;
         Object entry = map.get(key);
         if (entry == null) {
            entry = new CallGate();
            map.put(key, entry);
         }
         ((CallGate) entry).activeCount++;
         callGate = (CallGate) entry;
         acquired = false;
      }
      try {
         Semaphore semaphore;
         long timeout;
         // Wait in short slices so the deadline and condition are re-checked regularly.
         for (; !acquired; acquired = semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
            awaitCondition(deadline, condition);
            semaphore = callGate.gate;
            // Example: 120 ms left gives a 50 ms wait; with nothing left it still waits 1 ms
            // before the next check.
            timeout = Math.min(50L, deadline.remainingMillis());
            if (timeout < 1L) {
               timeout = 1L;
            }
         }
         awaitCondition(deadline, condition);
         task.run();
      } finally {
         // The permit is returned only if taken, and activeCount drops even when a check or task
         // threw; remove(key, callGate) deletes the entry only while it still maps to this gate.
         if (acquired) {
            callGate.gate.release();
         }
         synchronized ((HashMap) this.target) {
            if (--callGate.activeCount == 0) {
               ((HashMap) this.target).remove(key, callGate);
            }
         }
      }
   }

   /** A gift copy request: task runs alone for its (table, sender) key, as acquireLock runs it. */
   public void accept(ValuePair key, LocalDeadlineWindow deadline, ConditionalAction condition, Task task) throws InterruptedException {
      acquireLock(key, deadline, condition, task);
   }

   /**
    * Adds a PipePlanner2.DEFAULT.create() result once per stage and keeps an existing entry.
    */
   public synchronized void ensureEntry(HandshakeStage stage) {
      if (!((EnumMap) this.target).containsKey(stage)) {
         ((EnumMap) this.target).put(stage, PipePlanner2.DEFAULT.create());
      }
   }

   @Override
   public void init(ParameterSet2 params, boolean forEncryption) {
      // A holder built with no target gets its ImageSlot2(4) here on the first init; later calls
      // re-initialise that same engine.
      ImageSlot2 engine = (ImageSlot2) this.target;
      if (engine == null) {
         engine = new ImageSlot2(4);
         this.target = engine;
      }
      engine.init(params, forEncryption);
   }

   @Override
   public byte[] processBlock(int length, byte[] input) {
      ImageSlot2 engine = (ImageSlot2) this.target;
      if (engine != null) {
         // Calling this before init fails with an illegal-state error.
         return engine.convertOutput(engine.process(engine.convertInput(length, input)));
      }
      ThrowHelpers.throwIllegalState("RSA engine not initialised");
      return null;
   }

   @Override
   public void setKey(ParameterSet2 key) {
      // A key that is not a FixedKey32 fails the cast; the provider lookup after it can still
      // throw with the key already stored.
      this.target = (FixedKey32) key;
      ((ProviderConfig) Providers.current.get()).getClass();
   }

   @Override
   public String toString() {
      // Kinds 3 and 4 print a fixed label that hides their contents; other kinds use
      // Object.toString.
      switch (this.kind) {
         case 3:
            return "RecoveryPopPhase(local-provenance, REDACTED)";
         case 4:
            return "RecoveryProvisionTlsConfig(REDACTED)";
         default:
            return super.toString();
      }
   }
}
