/*
 * Acts as a Task whose get first calls checkOpen on the resource, then complete on the failure
 * state, and returns Unit.INSTANCE. The kind value selects a branch, but both branches make the
 * same two calls in that order.
 */
package unnamed;

public final class DeferredCleanup implements Task {
   public final int kind;
   public final MembershipClient resource;
   public final FailureState action;

   public DeferredCleanup(MembershipClient resource, FailureState action, int kind) {
      this.kind = kind;
      this.resource = resource;
      this.action = action;
   }

   @Override
   public final Object get() {
      switch (this.kind) {
         case 0:
            this.resource.checkOpen();
            this.action.complete();
            return Unit.INSTANCE;
         default:
            this.resource.checkOpen();
            this.action.complete();
            return Unit.INSTANCE;
      }
   }
}
