package unnamed;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class RelayTask extends CallableReference
        implements Function2, Function4 {
   public RelayTask(int arity, Object receiver, Class owner, String name, String signature, int mode) {
      super(arity, receiver, owner, name, signature);
      this.mode = mode;
   }

   public final int mode;

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private final Object scaleToFit(Object first, Object second) {
      int width = ((Number) first).intValue();
      int height = ((Number) second).intValue();
      if (width > 0 && height > 0) {
         double scale = Math.min(1.0, 960.0 / Math.max(width, height));
         Integer scaledWidth = Math.max(1, ProtocolCodecs.roundToInt(width * scale));
         Integer scaledHeight = Math.max(1, ProtocolCodecs.roundToInt(height * scale));
         return new ValuePair(scaledWidth, scaledHeight);
      }
      ErrorReporter.throwIllegalArgument("Failed requirement.");
      return null;
   }

   private final Object pairSizes(Object first, Object second) {
      int width = ((Number) first).intValue();
      int height = ((Number) second).intValue();
      return BitmapUtils.computeThumbSize(width, height);
   }

   @Override
   public Object dispatch(Object first, Object second) {
      try {
         switch (this.mode) {
            case 0:
               return dataOrNull(((Dispatcher) this.receiver), 0, first, second);
            case 1:
               return dataOrNull(((Dispatcher) this.receiver), 1, first, second);
            case 3:
               return dataOrNull(((Dispatcher) this.receiver), 0, first, second);
            case 4:
               return dataOrNull(((Dispatcher) this.receiver), 1, first, second);
            case 6: {
               ErrorCode2 invalidSignature = ErrorCode2.INVALID_SIGNATURE;
               ErrorCode2 envelopeExpired = ErrorCode2.AUTHENTICATED_ENVELOPE_EXPIRED;
               ErrorCode2 expired = ErrorCode2.EXPIRED;
               byte[] respNonce = (byte[]) first;
               byte[] respEnvelope = (byte[]) second;
               RelayExchange exchange = (RelayExchange) this.receiver;
               RelayRuntime runtime = exchange.runtime;
               LocalKeyPair localKeys = exchange.localKeys;
               PeerIdentity localIdentity = exchange.localIdentity;
               byte[] localEncryptionKey = localIdentity.encryptionKey;
               RelayAccount account = exchange.account;
               LongKeyMap descriptor = account.descriptor;
               RelayConfig config = exchange.config;
               RouteEvents routes = exchange.routes;
               int role = exchange.role;
               String seenKey = "seen-".concat(Utils.encodeBytes(respNonce));
               Store store = exchange.store;
               if (!store.contains(seenKey)) {
                  RemoteAccount remoteAccount = routes.latest();
                  PeerIdentity peerRoute = exchange.channel(remoteAccount);
                  handled: {
                     // Introduction envelope
                     if (respEnvelope.length == 3388
                           && Arrays.equals(ByteArrays.copyOfRange(respEnvelope, 0, 12), Curve25519Field.introductionHeader)) {
                        if (peerRoute == null) {
                           ProtocolCodecs.fail();
                           throw null;
                        }
                        int peerRole = 1 - role;
                        long now = runtime.now();
                        ProtocolCodecs.require(peerRole >= 0 && peerRole < 2 && respNonce.length == 16 && respEnvelope.length == 3388
                              && Arrays.equals(ByteArrays.copyOfRange(respEnvelope, 0, 12), Curve25519Field.introductionHeader)
                              && MessageDigest.isEqual(localEncryptionKey, localKeys.publicKey()));
                        byte[] introKey = Curve25519Field.deriveIntroductionKey(config, account, respNonce, peerRole, peerRoute, localIdentity);
                        byte[] encapsulated = ByteArrays.copyOfRange(respEnvelope, 12, 44);
                        byte[] ciphertext = ByteArrays.copyOfRange(respEnvelope, 44, respEnvelope.length);
                        byte[] plaintext;
                        try {
                           HpkeFactory hpke = new HpkeFactory();
                           Handle privateKey = localKeys.privateKey();
                           HpkeKey recipientPublic = new HpkeKey(peerRoute.encryptionKey, 0);
                           plaintext = hpke.openAuth(encapsulated, privateKey, recipientPublic, introKey).context
                                 .open(ciphertext.length, false, introKey, ciphertext);
                        } catch (Exception e) {
                           throw new CborException(invalidSignature);
                        } finally {
                           Arrays.fill(introKey, 0, introKey.length, (byte) 0);
                           Arrays.fill(encapsulated, 0, encapsulated.length, (byte) 0);
                           Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                        }

                        byte[] message;
                        try {
                           ProtocolCodecs.require(plaintext.length == 3328);
                           int length = ByteBuffer.wrap(plaintext).getInt();
                           ProtocolCodecs.require(1 <= length && length < 3325);
                           LongKeyMap envelope = ProtocolCodecs.decodeMap(4096, ByteArrays.copyOfRange(plaintext, 4, length + 4));
                           ProtocolCodecs.requireKeys(envelope, 5);
                           ProtocolCodecs.require(ProtocolCodecs.getLong(envelope, 0) == 1L && ProtocolCodecs.getLong(envelope, 1) == peerRole
                                 && MessageDigest.isEqual(ProtocolCodecs.getBytes(envelope, 2, new IntInterval(16, 16, 1)), respNonce));
                           long expiresAt = ProtocolCodecs.getLong(envelope, 4);
                           long issuedAt = ProtocolCodecs.getLong(envelope, 3);
                           ProtocolCodecs.ensure(expiresAt == Math.addExact(issuedAt, 30000L)
                                 && ProtocolCodecs.getLong(envelope, 4) <= account.timeLimit(), expired);
                           message = ProtocolCodecs.getBytes(envelope, 5, new IntInterval(1, 3072, 1));
                           if (now >= ProtocolCodecs.getLong(envelope, 4)) {
                              Arrays.fill(message, 0, message.length, (byte) 0);
                              throw new CborException(envelopeExpired);
                           }
                        } finally {
                           Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                        }

                        try {
                           LongKeyMap body = ProtocolCodecs.decodeMap(4096, message);
                           ProtocolCodecs.requireKeys(body, 1);
                           long kind = ProtocolCodecs.getLong(body, 0);
                           if (kind == 0L) {
                              byte[] introduction = ProtocolCodecs.getBytes(body, 1, new IntInterval(1, 3072, 1));
                              PeerKeys peerKeys;
                              if (role == 0) {
                                 if (remoteAccount == null) {
                                    ProtocolCodecs.fail();
                                    throw null;
                                 }
                                 AccountProfile profile = remoteAccount.profile;
                                 if (profile == null) {
                                    ProtocolCodecs.fail();
                                    throw null;
                                 }
                                 peerKeys = profile.peerKeys;
                              } else {
                                 peerKeys = account.self.keys;
                              }
                              IntroducedPeer peer = ProtocolCodecs.parseIntroduction(introduction, account, peerRole, peerRoute, peerKeys);
                              if (role == 1) {
                                 exchange.introducedPeers.add(peer);
                              }
                              Handle session = exchange.openSession(peer, remoteAccount);
                              exchange.attachSession(peer, session, true);
                              PeerConnection connection = ((SessionLink) session.value).connection;
                              store.put("peer-introduction", peer.serialize());
                           } else {
                              if (kind != 1L) {
                                 ProtocolCodecs.fail();
                                 throw null;
                              }
                              store.put("remote-proof", ProtocolCodecs.getBytes(body, 1, new IntInterval(1, 1024, 1)));
                           }
                        } finally {
                           Arrays.fill(message, 0, message.length, (byte) 0);
                        }
                        break handled;
                     }

                     // Relayed route envelope
                     int localRole = role == 0 ? 1 : 0;
                     long now = runtime.now();
                     ProtocolCodecs.require(respEnvelope.length == 3388 && respNonce.length == 16);
                     byte routeType = respEnvelope[5];
                     ProtocolCodecs.require(routeType == 0 || routeType == 2);
                     ProtocolCodecs.require(Arrays.equals(ByteArrays.copyOfRange(respEnvelope, 0, 12), FieldElement.routeHeader(routeType)));
                     ProtocolCodecs.require(routeType != 0 || localRole == 1);
                     ProtocolCodecs.require(routeType != 2 || peerRoute != null);
                     ProtocolCodecs.require(MessageDigest.isEqual(localEncryptionKey, localKeys.publicKey()));
                     byte[] routeKey = FieldElement.deriveRouteKey(config, account, localRole, routeType,
                           routeType == 2 ? peerRoute : null, localIdentity);
                     byte[] encapsulated = ByteArrays.copyOfRange(respEnvelope, 12, 44);
                     byte[] ciphertext = ByteArrays.copyOfRange(respEnvelope, 44, respEnvelope.length);
                     byte[] plaintext;
                     try {
                        HpkeResult opened;
                        if (routeType == 0) {
                           opened = new HpkeFactory().open(encapsulated, localKeys.privateKey(), routeKey);
                        } else {
                           HpkeFactory hpke = new HpkeFactory();
                           Handle privateKey = localKeys.privateKey();
                           HpkeKey recipientPublic = new HpkeKey(peerRoute.encryptionKey, 0);
                           opened = hpke.openAuth(encapsulated, privateKey, recipientPublic, routeKey);
                        }
                        plaintext = opened.context.open(ciphertext.length, false, routeKey, ciphertext);
                     } catch (Exception e) {
                        throw new CborException(invalidSignature);
                     } finally {
                        Arrays.fill(routeKey, 0, routeKey.length, (byte) 0);
                        Arrays.fill(encapsulated, 0, encapsulated.length, (byte) 0);
                        Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                     }

                     int routeKind;
                     byte[] localRouteKey;
                     byte[] routePayload;
                     try {
                        ProtocolCodecs.require(plaintext.length == 3328);
                        int length = ByteBuffer.wrap(plaintext).getInt();
                        ProtocolCodecs.require(1 <= length && length < 3325);
                        LongKeyMap routeMap = ProtocolCodecs.decodeMap(4096, ByteArrays.copyOfRange(plaintext, 4, length + 4));
                        ProtocolCodecs.requireKeys(routeMap, 20);
                        ProtocolCodecs.require(ProtocolCodecs.getLong(routeMap, 0) == 2L
                              && ProtocolCodecs.getString(routeMap, 1).equals("INPERSON-LSSP/0-EXP6-GATEB-AUTOMATED-RELAY-v2")
                              && ProtocolCodecs.getString(routeMap, 2).equals(config.relayId));
                        ProtocolCodecs.require(MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 3, new IntInterval(16, 16, 1)), account.accountId())
                              && MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 4, new IntInterval(16, 16, 1)),
                                    ProtocolCodecs.getBytes(descriptor, 7, new IntInterval(16, 16, 1)))
                              && MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 5, new IntInterval(16, 16, 1)),
                                    ProtocolCodecs.getBytes(descriptor, 8, new IntInterval(16, 16, 1)))
                              && ProtocolCodecs.getLong(routeMap, 6) == localRole
                              && MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 8, new IntInterval(16, 16, 1)), respNonce));
                        routeKind = (int) ProtocolCodecs.getLong(routeMap, 7);
                        boolean kindMatches;
                        if (routeKind >= 0 && routeKind < 9) {
                           int kindRole;
                           switch (routeKind) {
                              case 0:
                              case 2:
                              case 3:
                              case 5:
                                 kindRole = 1;
                                 break;
                              case 1:
                              case 4:
                              case 6:
                              case 7:
                                 kindRole = 0;
                                 break;
                              default:
                                 ProtocolCodecs.fail();
                                 throw null;
                           }
                           kindMatches = kindRole == localRole && (routeKind == 0) == (routeType == 0);
                        } else {
                           kindMatches = false;
                        }
                        ProtocolCodecs.require(kindMatches);
                        long hops = ProtocolCodecs.getLong(routeMap, 9);
                        ProtocolCodecs.require(0L <= hops && hops < 8L);
                        long notBefore = ProtocolCodecs.getLong(routeMap, 10);
                        long expiresAt = ProtocolCodecs.getLong(routeMap, 11);
                        ProtocolCodecs.ensure(expiresAt == Math.addExact(notBefore, 30000L) && expiresAt <= account.timeLimit(), expired);
                        byte[] payload = ProtocolCodecs.getBytes(routeMap, 12, new IntInterval(1, 2600, 1));
                        byte[] noteId = ProtocolCodecs.getBytes(routeMap, 13, new IntInterval(32, 32, 1));
                        byte[][] hashInput = new byte[2][];
                        hashInput[0] = ProtocolCodecs.utf8("org.lssp.inperson/gate-b-v2/route-payload/1\u0000");
                        List items = ListUtil.listOf(new CborValue[]{ProtocolCodecs.cborInt(routeKind), new CborByteString(payload)});
                        hashInput[1] = CborEncoder.encode(new CborArray(items));
                        ProtocolCodecs.require(MessageDigest.isEqual(noteId, ProtocolCodecs.hash(hashInput)));
                        PeerIdentity routeIdentity;
                        if (routeType == 0) {
                           byte[] payloadCopy = Arrays.copyOf(payload, payload.length);
                           byte[] noteNonce = ProtocolCodecs.getBytes(routeMap, 18, new IntInterval(32, 32, 1));
                           ProtocolCodecs.require(role == 0);
                           try {
                              routeIdentity = (PeerIdentity) exchange.executor.runOn(exchange.runtime.dispatchers.io,
                                    new RouteResolveTask(payloadCopy, exchange, noteNonce));
                           } finally {
                              Arrays.fill(payloadCopy, 0, payloadCopy.length, (byte) 0);
                           }
                           if (routeIdentity == null) {
                              ProtocolCodecs.fail();
                              throw null;
                           }
                        } else {
                           routeIdentity = peerRoute;
                        }
                        localRouteKey = routeIdentity.encryptionKey;
                        boolean bound = MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 14, new IntInterval(32, 32, 1)), routeIdentity.keyDigest)
                              && MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 15, new IntInterval(32, 32, 1)), routeIdentity.bindingDigest)
                              && MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 16, new IntInterval(32, 32, 1)), localIdentity.keyDigest)
                              && MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 17, new IntInterval(32, 32, 1)), localIdentity.bindingDigest)
                              && MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 18, new IntInterval(32, 32, 1)), localRouteKey)
                              && MessageDigest.isEqual(ProtocolCodecs.getBytes(routeMap, 19, new IntInterval(32, 32, 1)), localEncryptionKey);
                        ProtocolCodecs.require(bound);
                        ProtocolCodecs.verifyWithLabel(routeIdentity.signingKey, "org.lssp.inperson/gate-b-v2/route-signature/1\u0000",
                              ProtocolCodecs.signedPrefix(routeMap, 20), ProtocolCodecs.getBytes(routeMap, 20, new IntInterval(64, 64, 1)));
                        ProtocolCodecs.ensure(now < expiresAt, envelopeExpired);
                        routePayload = Arrays.copyOf(payload, payload.length);
                     } finally {
                        Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                     }

                     byte[] routeCopy = Arrays.copyOf(routePayload, routePayload.length);
                     try {
                        if (routeKind == 0) {
                           ProtocolCodecs.require(role == 0);
                           store.put("peer-route", Arrays.copyOf(localRouteKey, localRouteKey.length));
                           routes.publish(new RouteUpdate(routeCopy));
                           String routeId = Utils.encodeBytes(ProtocolCodecs.sha256Of(routeCopy));
                           routes.publish(new ObserveReturnNameProvider(routeId));
                        } else {
                           ProtocolCodecs.require(1 <= routeKind && routeKind < 5);
                           store.put("defer-".concat(Utils.encodeBytes(respNonce)), routeCopy);
                        }
                     } finally {
                        Arrays.fill(routeCopy, 0, routeCopy.length, (byte) 0);
                     }
                  }
                  store.put(seenKey, new byte[]{1});
               }
               return Unit.INSTANCE;
            }
            case 7: {
               RelayPeer peer = (RelayPeer) first;
               NoteSendBatch batch = (NoteSendBatch) second;
               return ((NoteClient) this.receiver).sendBatch(peer, batch);
            }
            case 8: {
               Set entries = (Set) first;
               Task task = (Task) second;
               return ((EncryptedStore) this.receiver).removeEntries(entries, task);
            }
            case 9: {
               String key = (String) first;
               String value = (String) second;
               ((StreamHost) this.receiver).setProperty(key, value);
               return Unit.INSTANCE;
            }
            case 10: {
               ControlSocialLiveBackend owner = (ControlSocialLiveBackend) first;
               ManagedSession recorder = (ManagedSession) second;
               ClientContext host = (ClientContext) this.receiver;
               TunnelConnection connection = host.activeConnection;
               Object result;
               if (connection != null && connection.owner == owner && connection.isOpen() && host.isAccepting()) {
                  StreamSession session = new StreamSession(host, connection, owner, recorder);
                  result = session;
                  if (host.streams.putIfAbsent(recorder.descriptor.routeKey, result) != null) {
                     session.close();
                     throw new ClosedException(ConnectionErrorCode.CAPACITY, 0);
                  }
                  session.start();
                  StreamPump pump = new StreamPump(host, session);
                  try {
                     host.executor.execute(pump);
                  } catch (RejectedExecutionException e) {
                     if (pump.closed.compareAndSet(false, true)) {
                        pump.session.close();
                     }
                  }
               } else {
                  recorder.close();
                  result = new ClosedStream();
               }
               return result;
            }
            case 11: {
               long requestId = ((Number) first).longValue();
               List items = (List) second;
               PollingClient client = (PollingClient) this.receiver;
               AtomicReference pending = client.pending;
               RequestTokens tokens = client.tokens;
               if (client.active.get() && client.link.isUp() && tokens.tryAcquire(requestId)) {
                  try {
                     PollBatch batch = new PollBatch(1, false, EmptyOptions.DEFAULT, EmptyOptions.DEFAULT, items);
                     ValuePair previous = (ValuePair) pending.getAndSet(new ValuePair(requestId, batch));
                     if (previous != null) {
                        PollBatch previousBatch = (PollBatch) previous.second;
                        if (previousBatch != null) {
                           previousBatch.close();
                        }
                     }
                     client.schedule();
                  } catch (Exception e) {
                     ValuePair previous = (ValuePair) pending.getAndSet(null);
                     if (previous != null) {
                        PollBatch previousBatch = (PollBatch) previous.second;
                        if (previousBatch != null) {
                           previousBatch.close();
                        }
                     }
                     WorkerPool pool = tokens.pool();
                     if (!(pool instanceof AutoCloseable)) {
                        if (!((Object) pool instanceof ExecutorService)) {
                           MonotonicClock.unsupported();
                           return null;
                        }
                        ExecutorService service = (ExecutorService) (Object) pool;
                        if (service != ForkJoinPool.commonPool()) {
                           boolean terminated = service.isTerminated();
                           if (!terminated) {
                              service.shutdown();
                              boolean interrupted = false;
                              while (!terminated) {
                                 try {
                                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                 } catch (InterruptedException interruption) {
                                    if (!interrupted) {
                                       service.shutdownNow();
                                       interrupted = true;
                                    }
                                 }
                              }
                              if (interrupted) {
                                 Thread.currentThread().interrupt();
                              }
                           }
                        }
                     } else {
                        pool.close();
                     }
                     client.shutdown();
                     throw e;
                  }
               }
               return Unit.INSTANCE;
            }
            case 12: {
               int row = ((Number) first).intValue();
               int[] pixels = (int[]) second;
               ((ImageSource) this.receiver).row(row, pixels);
               return Unit.INSTANCE;
            }
            case 13:
               return this.scaleToFit(first, second);
            case 14: {
               int width = ((Number) first).intValue();
               int height = ((Number) second).intValue();
               return BitmapUtils.computeThumbSize(width, height);
            }
            case 15:
               return this.pairSizes(first, second);
            case 16: {
               Set entries = (Set) first;
               Task task = (Task) second;
               return ((EncryptedStore) this.receiver).removeEntries(entries, task);
            }
            default: {
               Set entries = (Set) first;
               Task task = (Task) second;
               return ((EncryptedStore) this.receiver).removeEntries(entries, task);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static Object dataOrNull(Dispatcher channel, int kind, Object first, Object second) {
      if (kind == 0) {
         channel.registerPeer((String) first, (byte[]) second);
      } else {
         channel.onPeerKey((String) first, (byte[]) second);
      }
      return Unit.INSTANCE;
   }

   @Override
   public Object handleRelayMessage(Object first, Object second, Object third, Object fourth) {
      try {
         switch (this.mode) {
            case 2: {
               String ticketId = (String) first;
               SharedSecret sharedSecret = (SharedSecret) second;
               byte[] data = (byte[]) third;
               RequestPolicy policy = (RequestPolicy) fourth;
               return ((Dispatcher) this.receiver).openFrame(ticketId, sharedSecret, data, policy);
            }
            default: {
               String ticketId = (String) first;
               SharedSecret sharedSecret = (SharedSecret) second;
               ControlKind controlKind = (ControlKind) third;
               byte[] data = (byte[]) fourth;
               RoutedChannel channel = (RoutedChannel) this.receiver;
               Object result;
               if (data.length == 68) {
                  ByteBuffer buffer = ByteBuffer.wrap(data);
                  byte[] targetAddress = new byte[32];
                  buffer.get(targetAddress);
                  byte[] attemptFingerprint = new byte[32];
                  buffer.get(attemptFingerprint);
                  int timeoutMs = buffer.getInt();
                  try {
                     boolean hasTarget = false;
                     for (int k = 0; k < 32; k++) {
                        if (targetAddress[k] != 0) {
                           hasTarget = true;
                           break;
                        }
                     }
                     if (!hasTarget) {
                        throw new IllegalArgumentException("Failed requirement.");
                     }
                     handling: {
                        if (controlKind == ControlKind.DATA_CANCEL) {
                           if (timeoutMs != 0) {
                              throw new IllegalArgumentException("Failed requirement.");
                           }
                        } else if (1 > timeoutMs || timeoutMs >= 5001) {
                           throw new IllegalArgumentException("Failed requirement.");
                        }

                        if (controlKind == ControlKind.DATA_REQUEST) {
                           for (int k = 0; k < 32; k++) {
                              if (attemptFingerprint[k] != 0) {
                                 throw new IllegalArgumentException("Failed requirement.");
                              }
                           }
                           PendingRoute existing = (PendingRoute) channel.tickets.get(ticketId);
                           if (existing != null) {
                              if (!Arrays.equals(existing.secret.getSecret(), sharedSecret.getSecret())) {
                                 channel.rejectRoute(existing, targetAddress, sharedSecret);
                                 break handling;
                              }
                              boolean bindingMismatch;
                              synchronized (existing) {
                                 byte[] binding = existing.expectedBinding;
                                 bindingMismatch = binding != null && !Arrays.equals(binding, targetAddress);
                              }
                              if (bindingMismatch) {
                                 if (!existing.settled.get()) {
                                    // Give the current attempt up to 250 ms to settle before rejecting
                                    long waitUntil = 250000000L + System.nanoTime();
                                    while (channel.tickets.get(ticketId) == existing) {
                                       if (existing.settled.get() || System.nanoTime() >= waitUntil) {
                                          channel.rejectRoute(existing, targetAddress, sharedSecret);
                                          break handling;
                                       }
                                       Thread.sleep(2L);
                                    }
                                 } else {
                                    if (existing.isComplete()) {
                                       channel.rejectRoute(existing, targetAddress, sharedSecret);
                                       break handling;
                                    }
                                    channel.closeTicket(existing, existing.isOpen(), false);
                                    long waitUntil = 250000000L + System.nanoTime();
                                    while (channel.tickets.get(ticketId) == existing && !existing.settled.get()
                                          && System.nanoTime() < waitUntil) {
                                       Thread.sleep(2L);
                                    }
                                 }
                              }
                           }
                        }

                        boolean created;
                        PendingRoute route;
                        synchronized (channel.lock) {
                           route = (PendingRoute) channel.tickets.get(ticketId);
                           if (route == null) {
                              if (controlKind != ControlKind.DATA_REQUEST) {
                                 break handling;
                              }
                              for (int k = 0; k < 32; k++) {
                                 if (attemptFingerprint[k] != 0) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                 }
                              }
                              ThrowHelpers clock = channel.clock;
                              long origin = clock.now();
                              if (origin < 0L || origin > 9223372036854770807L) {
                                 throw new IllegalArgumentException("Suspend-aware bounded origin required");
                              }
                              route = new PendingRoute(channel, ticketId, sharedSecret, new LocalDeadlineWindow(clock, origin), timeoutMs);
                              channel.tickets.put(ticketId, route);
                              created = true;
                           } else {
                              created = false;
                           }
                        }

                        if (!Arrays.equals(route.secret.getSecret(), sharedSecret.getSecret())) {
                           if (controlKind == ControlKind.DATA_REQUEST) {
                              channel.rejectRoute(route, targetAddress, sharedSecret);
                           }
                           break handling;
                        }

                        boolean reject = false;
                        boolean cancel = false;
                        boolean accept = false;
                        boolean arm = false;
                        synchronized (route) {
                           if (route.isOpen()) {
                              if (controlKind != ControlKind.DATA_REQUEST) {
                                 ignored: {
                                    if (!Arrays.equals(attemptFingerprint, route.expectedAck)) {
                                       if (controlKind != ControlKind.DATA_CANCEL) {
                                          break ignored;
                                       }
                                       for (int k = 0; k < 32; k++) {
                                          if (attemptFingerprint[k] != 0) {
                                             break ignored;
                                          }
                                       }
                                       byte[] binding = route.expectedBinding;
                                       if (binding == null || !Arrays.equals(binding, targetAddress)) {
                                          break ignored;
                                       }
                                    }
                                    if (route.expectedBinding != null) {
                                       byte[] binding = route.expectedBinding;
                                       if (binding == null) {
                                          throw new IllegalStateException("Required value was null.");
                                       }
                                       if (!Arrays.equals(binding, targetAddress)) {
                                          break ignored;
                                       }
                                    }
                                    if (controlKind == ControlKind.DATA_CANCEL) {
                                       cancel = true;
                                       break ignored;
                                    }
                                    if (route.expectedBinding == null) {
                                       route.expectedBinding = Arrays.copyOf(targetAddress, 32);
                                    }
                                    if (!route.scheduled) {
                                       route.deadline = Math.min(route.deadline, Math.addExact(channel.clock.now(), timeoutMs));
                                       route.scheduled = true;
                                       arm = true;
                                    }
                                    if (!route.started) {
                                       route.started = true;
                                       accept = true;
                                    }
                                 }
                              } else {
                                 for (int k = 0; k < 32; k++) {
                                    if (attemptFingerprint[k] != 0) {
                                       throw new IllegalArgumentException("Failed requirement.");
                                    }
                                 }
                                 if (route.expectedBinding != null) {
                                    byte[] binding = route.expectedBinding;
                                    if (binding == null) {
                                       throw new IllegalStateException("Required value was null.");
                                    }
                                    if (!Arrays.equals(binding, targetAddress)) {
                                       reject = true;
                                    }
                                 }
                                 if (!reject) {
                                    if (route.expectedBinding == null) {
                                       route.expectedBinding = Arrays.copyOf(targetAddress, 32);
                                    }
                                    if (!route.started) {
                                       route.started = true;
                                       accept = true;
                                    }
                                 }
                              }
                           } else {
                              reject = controlKind == ControlKind.DATA_REQUEST;
                           }
                        }

                        try {
                           if (reject) {
                              channel.rejectRoute(route, targetAddress, sharedSecret);
                              break handling;
                           }
                           if (cancel) {
                              channel.closeTicket(route, false, route.isComplete());
                              break handling;
                           }
                           if (accept) {
                              channel.sendMessage(route, ControlKind.DATA_ACCEPT);
                           }
                           if (arm) {
                              channel.startWorker(route);
                           }
                           if (created && !route.isOpen()) {
                              channel.closeTicket(route, true, true);
                           }
                        } catch (Exception e) {
                           EventLog.INSTANCE.write("notice:" + EventLog.describe(e));
                           channel.closeTicket(route, true, true);
                        }
                     }
                  } finally {
                     Arrays.fill(targetAddress, 0, 32, (byte) 0);
                     Arrays.fill(attemptFingerprint, 0, 32, (byte) 0);
                  }
                  result = Unit.INSTANCE;
               } else {
                  ErrorReporter.throwIllegalArgument("Failed requirement.");
                  result = null;
               }
               return result;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
}
