package unnamed;

/**
 * What a contact's control session hands back when it closes: the label it held (its token
 * gate's, or its peer id while ready) stops being a peer pending a session in the app session.
 */
public final class ResumeLabelRelease implements ObjectFunction {
    public final AppSession context;
    public final Entry peer;
    public final SocialKnownContact contact;

    public ResumeLabelRelease(AppSession context, Entry peer, SocialKnownContact contact) {
        this.context = context;
        this.peer = peer;
        this.contact = contact;
    }

    @Override
    public Object invokeSuspend(Object label) {
        synchronized (this.context.lock) {
            this.context.pendingSessionPeers.remove((String) label);
        }
        return Unit.INSTANCE;
    }
}
