/*
 * Runs one of two session jobs chosen by kind. Kind 0 holds the wire session's lock and recovers
 * persisted state in timed steps: it checks account binding, reads the clock and the journal head,
 * decodes and validates the stored key, and restores the reducer. It then builds coordinator
 * status and committed evidence, checks binding again, and returns them together. Any other kind
 * reads committed evidence and runs a deferred peer check. If that check is false, it ingests each
 * stored "defer-" entry lacking a "done-" marker and records the marker. Used key and entry bytes
 * are zeroed, and any throwable is rethrown unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public final class SessionTask2 implements Task {
   public final int kind;
   public final SyncSession2 session;

   public SessionTask2(SyncSession2 session, int kind) {
      this.kind = kind;
      this.session = session;
   }

   @Override
   public final Object invoke() {
      try {
         int kind = this.kind;
         SyncSession2 owner = this.session;
         switch (kind) {
            case 0: {
               SecureWireSession wire = owner.wireSession;
               StepTimer basis = wire.timing;
               String configurationId = wire.displayName;
               Role role = wire.role;
               ReentrantLock lock = wire.lock;
               // The whole recovery runs under the wire lock, which the finally below releases
               // even on failure.
               lock.lock();
               try {
                  RecoveryStep guard = RecoveryStep.ACCOUNT_GUARD;
                  EvidenceAction observe = EvidenceAction.OBSERVE_COMMITTED;
                  // This binding check runs before the other steps and again after the evidence
                  // read, bracketing the recovery.
                  basis.timedCallWithContext(guard, observe, null, new AccountBindingTask(wire, 2));
                  long clock = wire.readClock();
                  CompositeHead head = (CompositeHead)basis.timedCallWithContext(RecoveryStep.JOURNAL_RECOVER, observe, null, new AccountBindingTask(wire, 3));
                  CoordinatorObservation observation;
                  byte[] plaintext;
                  try {
                     PortCompositeKey persisted = (PortCompositeKey)basis.timedCallWithContext(RecoveryStep.COMPOSITE_DECODE, observe, null, new BytesSupplier(head, 1));
                     // A persisted key is accepted only when its role and display name match the
                     // live session. A null means nothing was persisted, and it passes on to
                     // restore.
                     if (persisted != null && (persisted.role != role || !Objects2.areEqual(persisted.displayName, configurationId))) {
                        throw new ContextStateException("LOCAL_CONFIGURATION_MISMATCH", "Persisted B1 session configuration differs");
                     }

                     BootstrapReducer restored = (BootstrapReducer)basis.timedCallWithContext(RecoveryStep.SESSION_RESTORE, observe, null, new SessionRestoreTask(persisted, wire, clock, 1));
                     // The restored reducer must carry the same role as the wire session.
                     if (restored.role != role) {
                        throw new ContextStateException("PORT_ROLE_MISMATCH", "Wire port restored another role");
                     }

                     plaintext = head.plaintext;
                     byte[] keyBytes;
                     // With no plaintext in the journal head, key bytes are freshly serialized
                     // from the restored state. Otherwise the head's plaintext is used directly.
                     if (plaintext == null) {
                        keyBytes = ExceptionUtil.serialize(new PortCompositeKey(role, configurationId, restored.toStoredState()));
                     } else {
                        keyBytes = plaintext;
                     }

                     try {
                        B1CoordinatorStatus status = (B1CoordinatorStatus)basis.timedCallWithContext(RecoveryStep.RESULT_BUILD, observe, null, new KeyedDerivationSupplier(wire, restored, head, keyBytes, 1));
                        CommittedEvidence evidence = (CommittedEvidence)basis.timedCallWithContext(RecoveryStep.EVIDENCE_READ, observe, null, new MultiTask(head, restored, 10));
                        basis.timedCallWithContext(guard, observe, null, new AccountBindingTask(wire, 4));
                        observation = new CoordinatorObservation(status, evidence);
                     } finally {
                        // Key material serialized here is wiped once it has been used.
                        if (plaintext == null) {
                           Arrays.fill(keyBytes, 0, keyBytes.length, (byte)0);
                        }
                     }
                  } catch (Throwable failure) {
                     // On any failure, the head's plaintext is zeroed before rethrowing, because
                     // the wipe after this block is skipped.
                     byte[] stored = head.plaintext;
                     if (stored != null) {
                        Arrays.fill(stored, 0, stored.length, (byte)0);
                     }

                     throw failure;
                  }

                  // On success, the head's plaintext is zeroed here. Freshly serialized bytes were
                  // already zeroed in the finally above.
                  if (plaintext != null) {
                     Arrays.fill(plaintext, 0, plaintext.length, (byte)0);
                  }

                  return observation;
               } finally {
                  lock.unlock();
               }
            }
            default: {
               SecureWireSession wire = owner.wireSession;
               SecureSession3 services = owner.tracker;
               Store store = owner.store;
               TimingRecorder tracer = services.logger;
               TableEvent evidencePhase = TableEvent.DEFERRED_EVIDENCE;
               EventToken evidenceSpan = null;
               // If begin throws, the span stays null and the step runs untraced. A span that did
               // begin is ended as FAILED on a throw and COMPLETE otherwise.
               try {
                  evidenceSpan = tracer.begin();
               } catch (Throwable ignored) {
               }

               Outcome complete = Outcome.COMPLETE;
               Outcome failed = Outcome.FAILED;
               CommittedEvidence evidence;
               if (evidenceSpan == null) {
                  evidence = wire.readEvidence();
               } else {
                  try {
                     evidence = wire.readEvidence();
                  } catch (Throwable failure) {
                     tracer.end(evidencePhase, evidenceSpan, failed);
                     throw failure;
                  }

                  tracer.end(evidencePhase, evidenceSpan, complete);
               }

               DeferredPeerCheck peerCheck = new DeferredPeerCheck(owner, evidence, 17);
               // Deferred entries are processed only when the peer check returns false.
               if (!(Boolean)tracer.trace(TableEvent.DEFERRED_PEER, peerCheck)) {
                  TableEvent entriesPhase = TableEvent.DEFERRED_ENTRIES;
                  EventToken entriesSpan = null;
                  try {
                     entriesSpan = tracer.begin();
                  } catch (Throwable ignored) {
                  }

                  ArrayList entries;
                  if (entriesSpan == null) {
                     entries = store.listWithPrefix("defer-");
                  } else {
                     try {
                        entries = store.listWithPrefix("defer-");
                     } catch (Throwable failure) {
                        tracer.end(entriesPhase, entriesSpan, failed);
                        throw failure;
                     }

                     tracer.end(entriesPhase, entriesSpan, complete);
                  }

                  int size = entries.size();
                  for (int index = 0; index < size; index++) {
                     ValuePair entry = (ValuePair)entries.get(index);
                     String key = (String)entry.first;
                     byte[] bytes = (byte[])entry.second;
                     try {
                        // The "done-" marker is keyed by the full entry key, so reruns skip
                        // handled entries. For example, "defer-7" is skipped once "done-defer-7"
                        // exists.
                        if (!store.contains("done-" + key)) {
                           try {
                              TableEvent ingestPhase = TableEvent.DEFERRED_INGEST;
                              EventToken ingestSpan = null;
                              try {
                                 ingestSpan = tracer.begin();
                              } catch (Throwable ignored) {
                              }

                              if (ingestSpan == null) {
                                 wire.ingest(new IngestRelationPayload(bytes));
                              } else {
                                 try {
                                    wire.ingest(new IngestRelationPayload(bytes));
                                 } catch (Throwable failure) {
                                    tracer.end(ingestPhase, ingestSpan, failed);
                                    throw failure;
                                 }

                                 tracer.end(ingestPhase, ingestSpan, complete);
                              }
                           } catch (CodedException rejected) {
                              // Stale or expired entries are still marked as done.
                              if (!ByteArrays.asList(new String[]{"FRESHNESS_INVALID", "ATTEMPT_EXPIRED", "EXPIRED"}).contains(rejected.code)) {
                                 throw rejected;
                              }
                           } catch (CodecException2 rejected) {
                              // For CodecException2, only FRESHNESS_INVALID is tolerated. Any
                              // other code propagates and no marker is written.
                              if (rejected.code != WireErrorCode.FRESHNESS_INVALID) {
                                 throw rejected;
                              }
                           }

                           // Reached after a successful ingest or a tolerated rejection, and
                           // records the marker for this key.
                           tracer.trace(TableEvent.DEFERRED_MARKER, new SendOrDoneTask(owner, key, 1));
                        }
                     } finally {
                        // Entry bytes are wiped whether the entry was ingested, skipped or failed.
                        ByteArrays.wipe(bytes);
                     }
                  }
               }

               return Unit.INSTANCE;
            }
         }
      } catch (Throwable undeclared) {
         // Rethrows the caught object itself, so checked exceptions leave invoke without being
         // wrapped.
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * The cast to T is unchecked and compiles to no check, so the original throwable is thrown. The
    * RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
