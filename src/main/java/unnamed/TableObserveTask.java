package unnamed;

/**
 * Runs work for a TableController, tagged with the generation token it was created for. Kind 0
 * only refreshes invites, while any other kind runs a full observe pass that checks the token and
 * on failure publishes an error page.
 */
public final class TableObserveTask implements Runnable {
    public final int kind;
    public final TableController owner;
    public final long generation;


    public TableObserveTask(TableController owner, long generation, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch(kind){
        case 0:
        {
            this.owner.refreshInvites(this.generation);
            break;
        }
        default:
        {
            TableController controller = this.owner;
            long token = this.generation;
            try{
                // The task skips all work when the controller is inactive or a newer foreground
                // token has replaced this one; the finally block still runs.
                if (!controller.active || controller.foregroundToken.get() !=token) break;
                controller.reconcileSession();
                controller.handleDeliveries();
                controller.refreshInvites(token);
                break;
            }
            catch (Exception e){
                TavoloPage latest = controller.state;
                TavoloPage resolved = TavoloPage.copy(latest,
                        null, null, null, null,
                        null, null, null,
                         null, null, false,
                        "Non riusciamo ad aprire i tuoi tavoli. Torna alla schermata principale e riaprili.",
                        ListUtil.concat(ListFactory.singleton("reason:TABLE_OBSERVE"),
                                ListUtil.take(BinaryReader.describe(e, Empty2.EMPTY),
                                        23)), null, null, null, 118783);
                synchronized (controller.stateLock){
                    if(!controller.active
                            ||controller.foregroundToken.get() != token
                            ||controller.sessionIdHolder.get()==null){
                        break;
                    }
                    controller.setState(resolved);
                }
                break;
            }
            finally {
                // Whenever this token is still current, paused is cleared and the state is
                // republished, after success, failure or an early skip alike.
                if (controller.foregroundToken.get() == token){
                    controller.paused.set(false);
                    controller.setState(controller.state);
                }
            }
        }
    }}
}
