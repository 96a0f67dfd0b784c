/*
 * Runs one action on the owner's channel connection: kind 0 releases it, and every other kind
 * drains its pending work on the connection's event loop.
 */
package unnamed;

public final class ServiceTask implements Runnable {
   public final int kind;
   public final TaskOwner owner;

   public ServiceTask(TaskOwner owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      TaskOwner owner = this.owner;
      switch(kind) {
      case 0:
         Connection3.release(owner.delegate.channel.connection);
         break;
      default:
         Connection3 connection = owner.delegate.channel.connection;
         Tag tag = Connection3.TAG;
         // The cast requires the connection's executor to be a SingleThreadEventLoop; any other
         // type throws ClassCastException.
         SingleThreadEventLoop executor = (SingleThreadEventLoop) connection.executor();
         // drain directly when already on the executor, otherwise hand the work over to it
         if (executor.d()) {
            connection.drainPending();
         } else {
            executor.execute(new ContextFlushTask(connection, 3));
         }
      }
   }
}
