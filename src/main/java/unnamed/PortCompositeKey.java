/*
 * Key combining a role, a display name and a port state, with equality and hashing over all three;
 * the constructor's getClass calls throw on a null role or name.
 */
package unnamed;

public final class PortCompositeKey {
   public final Role role;
   public final String displayName;
   public final PortDurableState portState;

   public PortCompositeKey(Role role, String displayName, PortDurableState portState) {
      role.getClass();
      displayName.getClass();
      this.role = role;
      this.displayName = displayName;
      this.portState = portState;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PortCompositeKey) {
            PortCompositeKey key = (PortCompositeKey)other;
            // The role is compared by identity, the name with a null-aware equality check, and the
            // port state with its own equals.
            if (this.role == key.role && Objects2.areEqual(this.displayName, key.displayName) && this.portState.equals(key.portState)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Folds the role hash, times 31, together with the display name through HashUtil, then adds
      // the port state's hash.
      int hash = HashUtil.hashString(this.role.hashCode() * 31, 31, this.displayName);
      return this.portState.hashCode() + hash;
   }

   @Override
   public final String toString() {
      return "B1Composite(role=" + this.role + ", displayName=" + this.displayName + ", portState=" + this.portState + ")";
   }
}
