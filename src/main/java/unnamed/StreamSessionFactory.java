/*
 * Transform that turns a TunnelSession into a ControlSession for a peer connection and stores it
 * on that connection. It hashes a transcript of the local and peer entries' serialized account
 * descriptors and device epoch certificates, derives a binding from it and from hashes of the
 * relation id and a fixed label, and opens a secure session with that binding. Supplier hooks on
 * the tunnel and connection join optional recovery, invitation and sync parts, each built only
 * when a key, an invitation journal or the sync flag is present.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class StreamSessionFactory implements Transform {
  public final PeerConnection session;
  public final AppSession context;
  public final Entry inputPair;
  public final SocialKnownContact contact;
  public final Key5 key;
  public final OwnerRef owner;
  public final boolean isLast;

  public StreamSessionFactory(PeerConnection session, AppSession context, Entry inputPair, SocialKnownContact contact, Key5 key, OwnerRef owner, boolean isLast) {
    super();
    this.session = session;
    this.context = context;
    this.inputPair = inputPair;
    this.contact = contact;
    this.key = key;
    this.owner = owner;
    this.isLast = isLast;
  }

  @Override
  public final Object invoke(Object input) {
    TunnelSession tunnel = (TunnelSession) input;
    // Stamped first, so the attempt time is recorded even if a later step throws.
    this.session.lastAttemptNanos = System.nanoTime();
    // Sorting by the extracted key orders the two entries by their keys rather than by which one
    // is local.
    Iterable devices = ListUtil.sortedBy(ByteArrays.asList(new Entry[]{this.context.socialTable.localEntry, this.inputPair}), new KeyExtractor(14));
    Map registry = AppSession.sessionMap;
    ArrayList list = new ArrayList<>();
    Iterator iterator = devices.iterator();

    while(iterator.hasNext()) {
      Entry entry = (Entry)iterator.next();
      byte[] serializedAccount = IdentityRecoveryCodec.serializeAccountDescriptor(entry.account);
      byte[] serializedDevices = IdentityRecoveryCodec.serializeDeviceEpochCertificate(entry.deviceCertificate);
      byte[] accountAndDevices = ByteArrays.concat(serializedAccount, serializedDevices);
      // An empty concatenation adds nothing; otherwise the bytes are wrapped as an iterable and
      // appended to list.
      Iterable iterable = accountAndDevices.length == 0 ? (Iterable) EmptyList.INSTANCE : (Iterable) (new ChainIterable(0, accountAndDevices));

      MutableLists.addAll(iterable, list);
    }

    // One hash over every entry's bytes, in sorted order, forms the transcript hash.
    byte[] transcriptHash = HashUtil.hash(ListUtil.toByteArray(list));
    String relationId = contact.relationId;
    Charset charset = Charsets.UTF_8;
    // UTF-8 bytes of relationId, hashed; a null relationId throws here.
    byte[] bytes = relationId.getBytes(charset);
    byte[] bytes2 = HashUtil.hash(bytes);
    byte[] bytes3 = "DraraNex/table-control/1".getBytes(charset);
    byte[] bytes4 = HashUtil.hash(bytes3);

    // Inputs in order: hashed relation id, the constant 1L, transcript hash, hashed label.
    BindingDeriver binding = new BindingDeriver(bytes2, 1L, transcriptHash, bytes4);

    // The boolean tells the secure session whether the context has a notify router.
    SecureSession secureSession = new SecureSession(this.context.socialTable.store.getLease(), this.inputPair.identity, (BindingDeriver) binding, null, this.context.notifyRouter != null, 8);

    SwitchSupplier allowed = new SwitchSupplier(0, this.session, PeerConnection.class, "allowed", "allowed()Z", 15);
    SwitchSupplier signal = new SwitchSupplier(0, tunnel, TunnelSession.class, "signal", "signal()V", 16);
    ObjectClickHandler requestTunnel = new ObjectClickHandler(this.session, this.context, this.owner, tunnel, this.key, this.contact, 2);
    StepDispatcher finished = new StepDispatcher(this.context, this.session, 8);

    RecoveryContext recovery;
    // Recovery hooks need both a key and a notify router; a key without a router stops with
    // throwIllegalState before anything is stored on the connection.
    if (key != null) {
      NotifyRouter router = this.context.notifyRouter;
      if (router == null) {
        ThrowHelpers.throwIllegalState("Required value was null.");
        return null;
      }
      RelationCoordinator coordinator = router.coordinator;
      SwitchSupplier outputIdle = new SwitchSupplier(0, tunnel, TunnelSession.class, "isOutputIdle", "isOutputIdle()Z", 17);
      coordinator.getClass();
      StepDispatcher deleteStep = new StepDispatcher(coordinator, key, 9);
      MultiActionFunction loadAction = new MultiActionFunction(coordinator, key, 2);

      recovery = new RecoveryContext(outputIdle, deleteStep, loadAction);

    } else {
      recovery = null;
    }

    NotifyMigration invitations = null;

    InvitationJournal journal = this.context.invitationJournal;
    // Invitation hooks exist only when the context has an invitation journal, and they carry
    // isLast.
    if (journal != null) {
      CapturedAction loadAction = new CapturedAction(this.context, this.session, journal, 22);
      CallbackDispatcher loadRequest = new CallbackDispatcher(this.context, this.session, journal, 4);
      SwitchSupplier outputIdle = new SwitchSupplier(0, tunnel, TunnelSession.class, "isOutputIdle", "isOutputIdle()Z", 20);

      invitations = new NotifyMigration(loadAction, loadRequest, this.isLast, outputIdle);

    }

    RecoveryStore2 store;
    // Sync hooks are built only when sync is enabled; otherwise store stays null.
    if (context.syncEnabled) {
      CaseTask pullRequest = new CaseTask(this.context, this.session, this.contact, this.inputPair, 0);
      ResumeLabelRelease processPull = new ResumeLabelRelease(this.context, this.inputPair, this.contact);
      ContactStatusProbe chatMessageHandler = new ContactStatusProbe(this.context, this.contact, 2);
      PeerWatchCheck storePersistedMessages = new PeerWatchCheck(this.session, this.context, this.contact, this.inputPair);

      store = new RecoveryStore2(pullRequest, processPull, chatMessageHandler, storePersistedMessages, 3);

    } else {
      store = null;
    }

    SwitchSupplier awaitingInputSince = new SwitchSupplier(0, tunnel, TunnelSession.class, "awaitingInputSince", "awaitingInputSince()Ljava/lang/Long;", 12);
    SwitchSupplier readProgress = new SwitchSupplier(0, tunnel, TunnelSession.class, "readProgress", "readProgress()Lorg/draranex/social/android/RelayStreamPump$ReadProgress;", 13);
    SwitchSupplier outputIdle = new SwitchSupplier(0, tunnel, TunnelSession.class, "isOutputIdle", "isOutputIdle()Z", 14);

    ControlSession result = new ControlSession(secureSession, allowed, signal, requestTunnel, finished, recovery, invitations, store, awaitingInputSince, readProgress, outputIdle);

    // Replaces any earlier session on the connection before returning the new one.
    this.session.session = result;

    return result;
  }
}
