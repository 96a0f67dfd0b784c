/*
 * Exposes the key state of a RecoverySession's ManagedSession: getKeyInfo looks up the stored
 * entry for the session's peer, and setKey stores a new key while holding a reference on the
 * managed session. Both fail with REVOKED when the managed session is inactive. They share
 * managed.lock, lastUsed, activeConnection, refCount and connected, so a lookup that finds nothing
 * tears down the connection only if no other use happened meanwhile.
 */
package unnamed;

public final class CachedEntryStream implements CipherKeyHolder {
   public final RecoverySession owner;
   public final AppSession session;

   public CachedEntryStream(RecoverySession owner, AppSession session) {
      this.owner = owner;
      this.session = session;
   }

   @Override
   public final StreamChunk getKeyInfo() {
      ManagedSession managed = this.owner.managed;
      if (!managed.isActive()) {
         RoutedChannel.fail(CloseReason.REVOKED);
         throw null;
      }
      // Snapshot of lastUsed taken under the lock; comparing it later tells whether the session
      // was used while the lookup ran.
      long generation;
      synchronized (managed.lock) {
         generation = managed.lastUsed;
      }
      CertificateBase entry = managed.host.findSession(managed.descriptor.peerName);
      if (entry == null) {
         synchronized (managed.lock) {
            // Drop the open connection only if nothing changed since the lookup began.
            if (generation == managed.lastUsed) {
               Connection connection = managed.activeConnection;
               if (connection != null) {
                  connection.close();
               }
               managed.activeConnection = null;
               // Stays connected while a setKey call still holds a reference.
               if (managed.refCount.get() == 0) {
                  managed.connected = false;
               }
            }
         }
      }
      if (entry != null) {
         RecoverySession recoverySession = this.owner;
         byte[] payload = (byte[]) entry.payload;
         Condition task = new Condition(recoverySession, entry, 3);
         return new StreamChunk(task, payload);
      }
      return null;
   }

   @Override
   public final void reset() {
      this.owner.managed.reset();
   }

   @Override
   public final void close() {
      this.owner.managed.close();
   }

   @Override
   public final void setKey(byte[] key) {
      // The owner must be usable, else the call fails with Check failed.
      if (this.owner.isUsable()) {
         boolean hadKey = this.owner.managed.hasKey();
         ManagedSession managed = this.owner.managed;
         if (!managed.isActive()) {
            RoutedChannel.fail(CloseReason.REVOKED);
            throw null;
         }
         Connection connection = managed.builder.core.open();
         // The reference keeps a concurrent getKeyInfo miss from marking the session disconnected
         // while the key is stored.
         managed.refCount.incrementAndGet();
         try {
            managed.host.storeKey(managed.descriptor.peerName, key);
            if (managed.hasKey()) {
               managed.descriptor.pendingSession.complete(managed);
            }
         } catch (Throwable e) {
            // A failed store closes the session's ticket before the error is rethrown.
            managed.builder.closeTicket(managed.descriptor, true, true);
            throw e;
         } finally {
            managed.refCount.decrementAndGet();
            synchronized (managed.lock) {
               if (managed.refCount.get() == 0 && managed.activeConnection == null) {
                  managed.connected = false;
               }
            }
            connection.close();
         }
         // Fires only on a change from no key to having one, so storing over an existing key does
         // not call onKeyStored again.
         if (!hadKey && this.owner.managed.hasKey()) {
            this.session.onKeyStored();
         }
         return;
      }
      ThrowHelpers.throwIllegalState("Check failed.");
   }
}
