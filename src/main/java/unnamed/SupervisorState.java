/*
 * Groups a local recovery descriptor and certificate, the known and revoked lists, two lock flags
 * and a contacts list in final fields. withContacts builds a new state that replaces only the
 * contacts. equals compares the descriptor and certificate by identity but the lists with equals.
 * hashCode folds every field in the same order that equals checks them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SupervisorState {
   public final RecoveryAccountDescriptor localDescriptor;
   public final RecoveryDeviceEpochCertificate localCertificate;
   public final List localKnown;
   public final List localRevoked;
   public final boolean localLocked;
   public final boolean localCapacityLocked;
   public final List contacts;

   public SupervisorState(RecoveryAccountDescriptor localDescriptor, RecoveryDeviceEpochCertificate localCertificate, List localKnown, List localRevoked, boolean localLocked, boolean localCapacityLocked, List contacts) {
      this.localDescriptor = localDescriptor;
      this.localCertificate = localCertificate;
      this.localKnown = localKnown;
      this.localRevoked = localRevoked;
      this.localLocked = localLocked;
      this.localCapacityLocked = localCapacityLocked;
      this.contacts = contacts;
   }

   public static SupervisorState withContacts(SupervisorState state, ArrayList contacts) {
      // All fields except contacts are reused by reference, so the new state shares the lists with
      // the old one.
      return new SupervisorState(state.localDescriptor, state.localCertificate, state.localKnown, state.localRevoked, state.localLocked, state.localCapacityLocked, contacts);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SupervisorState)) {
         return false;
      } else {
         SupervisorState state = (SupervisorState)other;
         // The descriptor and the certificate must be the very same instances; equal but distinct
         // objects make two states unequal.
         if (this.localDescriptor != state.localDescriptor) {
            return false;
         } else if (this.localCertificate != state.localCertificate) {
            return false;
         } else if (!this.localKnown.equals(state.localKnown)) {
            return false;
         } else if (!this.localRevoked.equals(state.localRevoked)) {
            return false;
         } else if (this.localLocked != state.localLocked) {
            return false;
         } else if (this.localCapacityLocked != state.localCapacityLocked) {
            return false;
         } else {
            return this.contacts.equals(state.contacts);
         }
      }
   }

   @Override
   public int hashCode() {
      // The fields are dereferenced without null checks, so a null descriptor, certificate or list
      // throws NullPointerException here, although equals only does so when the lists are null.
      int hash = this.localDescriptor.hashCode() * 31;
      hash = (this.localCertificate.hashCode() + hash) * 31;
      hash = HashCombiner.combine(this.localKnown, hash, 31);
      // The flags are folded after the revoked list, in the order equals checks them; the contacts
      // hash is added last with no further multiply.
      hash = BooleanHashCombiner.combine(BooleanHashCombiner.combine(HashCombiner.combine(this.localRevoked, hash, 31), 31, this.localLocked), 31, this.localCapacityLocked);
      return this.contacts.hashCode() + hash;
   }

   @Override
   public String toString() {
      // Each list is printed through its own toString.
      return "SupervisorState(localDescriptor=" + this.localDescriptor + ", localCertificate=" + this.localCertificate + ", localKnown=" + this.localKnown + ", localRevoked=" + this.localRevoked + ", localLocked=" + this.localLocked + ", localCapacityLocked=" + this.localCapacityLocked + ", contacts=" + this.contacts + ")";
   }
}
