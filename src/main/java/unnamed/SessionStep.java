/*
 * A single Transform whose stage field picks the step it runs when a future chain applies it to a
 * result. Stages that receive a reply parse it with the owner's generation. Some stages chain a
 * further step through owner.requestThen with a 5000 argument, and some move the owner's
 * connection state. Others drive the handshake: storing the relay channel, solving a challenge,
 * sending a counter or a built frame. Several of them first record their handshake stage in the
 * owner's token store when one is present.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public final class SessionStep implements Transform {
   public final int stage;
   public final SecureSession2 owner;

   public SessionStep(SecureSession2 owner, int stage) {
      this.stage = stage;
      this.owner = owner;
   }

   @Override
   public final Object apply(Object input) {
      SecureSession2 owner = this.owner;
      switch (this.stage) {
         case 0:
            // Stage 0 chains stage 2, which parses the following reply as a frame rather than a
            // plain reply.
            return owner.requestThen(5000L, new SessionStep(owner, 2));
         case 1: {
            byte[] reply = (byte[])input;
            return ProtocolFrames.parseReply(owner.generation, reply);
         }
         case 2: {
            byte[] reply = (byte[])input;
            return ProtocolFrames.parseFrame(owner.generation, reply);
         }
         case 3: {
            byte[] reply = (byte[])input;
            return ProtocolFrames.parseReply(owner.generation, reply);
         }
         case 4:
            owner.transitionState(ConnectionState4.PREPARING_WAIT, ConnectionState4.WAITING);
            return Unit.INSTANCE;
         case 5:
            owner.transitionState(ConnectionState4.PAIRING, ConnectionState4.READY);
            return Unit.INSTANCE;
         case 6:
            return owner.requestThen(5000L, new UiActionFunction(26));
         case 7:
            owner.transitionState(ConnectionState4.PREPARING_WAIT, ConnectionState4.WAITING);
            return Unit.INSTANCE;
         case 8:
            return owner.requestThen(5000L, new SessionStep(owner, 13));
         case 9:
            return owner.requestThen(5000L, new UiActionFunction(25));
         case 10:
            owner.transitionState(ConnectionState4.PAIRING, ConnectionState4.READY);
            return Unit.INSTANCE;
         case 11:
            return owner.requestThen(5000L, new UiActionFunction(27));
         case 12:
            return owner.requestThen(5000L, new SessionStep(owner, 1));
         case 13: {
            byte[] reply = (byte[])input;
            return ProtocolFrames.parseReply(owner.generation, reply);
         }
         case 14: {
            // The input is the opened channel. It is stored on the owner before the usability
            // check, and if the owner is no longer usable it is closed here before failing with
            // REVOKED.
            Disposable channel = owner.relayChannel = (Disposable)input;
            SessionKeyHolder tokenStore = owner.tokenStore;
            if (tokenStore != null) {
               tokenStore.ensureEntry(HandshakeStage.CHANNEL_OPEN);
            }

            if (!owner.isUsable()) {
               channel.close();
               RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
               throw null;
            }

            int generation = owner.generation;
            byte[] frame = ProtocolFrames.newRandomFrame("");
            // The session generation is stored in the frame header at offset 8.
            ByteBuffer.wrap(frame).putShort(8, (short)generation);
            // After the frame is sent, the chain continues into stage 0 through thenCompose.
            CompletableFuture future = owner.sendAll(frame);
            SessionStep next = new SessionStep(owner, 0);
            return future.thenCompose(new TaggedFunction(next, 11));
         }
         case 15:
            return owner.performHandshake(EventKind.INGRESS);
         case 16:
            return owner.requestThen(5000L, new UiActionFunction(22));
         case 17: {
            SessionKeyHolder tokenStore = owner.tokenStore;
            if (tokenStore != null) {
               tokenStore.ensureEntry(HandshakeStage.HOP_ACK);
            }

            Disposable transportChannel = owner.requireTransport();
            RelayEndpoint transport = owner.transport;
            String protocolVersion = owner.protocolVersion;
            Task clock = owner.clock;
            // Schedules a SwitchLambda on the transport channel with the same 5000 argument,
            // carrying the transport, clock and protocol version.
            return transportChannel.schedule(5000L, new SwitchLambda(transportChannel, transport, clock, protocolVersion, 10));
         }
         case 18: {
            String protocolVersion = owner.protocolVersion;
            EventKind kind;
            // The protocol version picks the handshake kind: any note/ prefixed version gives
            // NOTE, exactly notify versions 1 or 2 give NOTIFY, and anything else gives DELIVERY,
            // so notify version 3 yields DELIVERY.
            if (protocolVersion.startsWith("draranex-note/")) {
               kind = EventKind.NOTE;
            } else if (!protocolVersion.equals("draranex-notify/1") && !protocolVersion.equals("draranex-notify/2")) {
               kind = EventKind.DELIVERY;
            } else {
               kind = EventKind.NOTIFY;
            }

            return owner.performHandshake(kind);
         }
         case 19: {
            SessionKeyHolder tokenStore = owner.tokenStore;
            if (tokenStore != null) {
               tokenStore.ensureEntry(HandshakeStage.INNER_TLS_READY);
            }

            owner.transitionState(ConnectionState4.OPENING, ConnectionState4.OPEN);
            return Unit.INSTANCE;
         }
         case 20: {
            ActiveSession session = (ActiveSession)input;
            SessionKeyHolder tokenStore = owner.tokenStore;
            if (tokenStore != null) {
               tokenStore.ensureEntry(HandshakeStage.CHALLENGE_RECEIVED);
            }

            // The session is stored before the locked block; if setup throws, the outer catch
            // closes it and clears this field again before rethrowing.
            owner.activeSession = session;
            CompletableFuture future;
            try {
               // Under pendingLock the owner is checked as usable and a pending future is
               // registered before the solve starts, so other holders of that lock see both steps
               // together.
               synchronized (owner.pendingLock) {
                  owner.ensureUsable();
                  CompletableFuture pending = new CompletableFuture<>();
                  owner.pendingFutures.add(pending);

                  try {
                     future = ProtocolFrames.solveAsync(
                        session,
                        new ReflectiveAction(0, owner, SecureSession2.class, "allowed", "allowed()Z", 3),
                        owner.sessionStore.workerPool,
                        pending
                     );
                  } catch (Throwable e) {
                     // If solveAsync throws synchronously, the registered pending future is
                     // completed here, so it is not left incomplete in pendingFutures.
                     pending.complete(Unit.INSTANCE);
                     throw e;
                  }
               }
            } catch (Throwable e) {
               session.close();
               owner.activeSession = null;
               throw e;
            }

            // Whether the solve succeeds or fails, a StepDispatcher built from the session and
            // owner runs afterwards through ConsumerAdapter.
            StepDispatcher cleanup = new StepDispatcher(session, owner, 12);
            return future.whenComplete(new ConsumerAdapter(cleanup, 25));
         }
         case 21: {
            Long counter = (Long)input;
            SessionKeyHolder tokenStore = owner.tokenStore;
            if (tokenStore != null) {
               tokenStore.ensureEntry(HandshakeStage.POW_FINISHED);
            }

            // The Long input is encoded and sent through sendAll.
            return owner.sendAll(ProtocolFrames.encodeCounter(counter));
         }
         case 22:
            return owner.requestThen(
               5000L, new SwitchingTask(1, ProtocolFrames.INSTANCE, ProtocolFrames.class, "grant", "grant([B)[B", 29)
            );
         // Any stage not matched above, including values over 22 and negatives, lands here and
         // treats the input as a payload byte array.
         default: {
            byte[] payload = (byte[])input;
            SessionKeyHolder tokenStore = owner.tokenStore;
            if (tokenStore != null) {
               tokenStore.ensureEntry(HandshakeStage.INGRESS_GRANTED);
            }

            try {
               return owner.sendAll(ProtocolFrames.buildFrame(owner.generation, payload));
            } finally {
               // The payload is zeroed in finally, after buildFrame has read it and whether or not
               // sending throws.
               Arrays.fill(payload, 0, payload.length, (byte)0);
            }
         }
      }
   }
}
