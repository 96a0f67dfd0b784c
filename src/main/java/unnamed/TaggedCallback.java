/*
 * Provides one Transform whose behaviour is selected by tag. Each constructor stores two context
 * objects and a token, and invoke casts first, second and the input to the types its tag expects.
 * A constructor used with the wrong tag therefore fails with ClassCastException. In most UI cases
 * the token is compared with an activity's current account, gift or edit counter, so results that
 * arrive after the screen has moved on are dropped. The cases cover recovery enrolment, vault
 * unlock and reads, meeting downloads, table screens, packet building and small formatting steps.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Map;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class TaggedCallback implements Transform {
  public final int tag;
  public final long token;
  public final Object first;
  public final Object second;

  /**
   * Always tag 3; note that first holds the password chars and second holds the name.
   */
  public TaggedCallback(String s, char[] cs, long token) {
    tag = 3;
    second = s;
    first = cs;
    this.token = token;
  }

  public TaggedCallback(Activity activity, long token, Object second, int tag) {
    this.tag = tag;
    first = activity;
    this.token = token;
    this.second = second;
  }

  public TaggedCallback(Object first, Object second, long token, int tag) {
    this.tag = tag;
    this.first = first;
    this.second = second;
    this.token = token;
  }

  /**
   * Always tag 8; the token is the gift id the layout was opened for, checked again when the
   * document arrives.
   */
  public TaggedCallback(long token, DraraNexTavoloActivity activity, LinearLayout layout) {
    tag = 8;
    this.token = token;
    first = activity;
    second = layout;
  }

  @Override
  public Object invoke(Object in) {
    int case_id = tag;
    boolean ok = true;
    Boolean matched = null;
    Object result = null;
    switch (case_id) {
      case 0:
        {
          // Derives the key set from the recovery bytes and builds an account descriptor. It
          // encodes a backup with an empty byte array and empty lists, commits an AccountRecord
          // for name s with the stored phrase and public key, then completes enrolment.
          RecoveryKitStore store = (RecoveryKitStore) first;
          String s = (String) second;
          long l = token;
          byte[] bs = (byte[]) in;
          bs.getClass();
          SecretBundle2 keys = RecoveryKeys.deriveRecoveryKeys(bs);
          try {
            RecoveryAccountDescriptor descriptor =
                IdentityRecoveryCodec.createAccountDescriptor(keys);
            String phrase = store.readPhrase();
            EmptyListType emptyList;
            byte[] backup =
                store.encodeBackup(
                    descriptor, l, new byte[0], emptyList = EmptyListType.S, emptyList);
            byte[] publicKey = RecoveryKit.derivePublicKey(bs);
            store.commitState(
                new AccountRecord(
                    s, phrase, false, backup, null, publicKey, null, null, null, false, 129920),
                null);
            store.completeEnrollment(keys);
          } catch (Throwable th) {
            // Rethrowing inside try runs finally first, so the keys are closed quietly with th
            // attached while th still propagates; the success path closes them with no cause.
            try {
              throw th;
            } finally {
              Objects2.closeQuietly(keys, th);
            }
          }
          Objects2.closeQuietly(keys, null);
          return UnitType.a;
        }
      case 1:
        {
          SessionAuthority authority = (SessionAuthority) first;
          PeerState2 peerState = (PeerState2) second;
          long l = token;
          Map.Entry entry = (Map.Entry) in;
          entry.getClass();
          Object key = entry.getKey();
          key.getClass();
          // The result is true when the measure for the entry's peer is at most the token and
          // false above it; with token 5, a measure of 5 gives true and 6 gives false.
          return authority.measure((PeerId) key, peerState) > l ? false : ok;
        }
      case 2:
        {
          DraraNexAccountActivity activity = (DraraNexAccountActivity) first;
          long l = token;
          ValuePair expected = (ValuePair) second;
          SecureVault vault = (SecureVault) in;
          int initialFlags = DraraNexAccountActivity.INITIAL_FLAGS;
          vault.getClass();
          // Gives Verdict(l, null) when the stamp no longer matches and Verdict(l, false) when
          // nothing is expected. Otherwise it reads the store's detail and expiry into a pair and
          // compares that pair with expected.
          ValidityStamp gate = activity.privacyShield;
          gate.getClass();
          Verdict stamped;
          if (!gate.matchesStamp(l)) {
            stamped = new Verdict(l, null);
          } else {
            if (expected == null) {
              Boolean falseValue = Boolean.FALSE;
              stamped = new Verdict(l, falseValue);
            } else {
              int flags = DraraNexAccountActivity.INITIAL_FLAGS;
              AccountSnapshot snapshot = vault.openDefaultStore(null);
              String detail = snapshot.detail;
              Long expiresAt = snapshot.expiresAt;
              ValuePair pair = new ValuePair(detail, expiresAt);
              // The stamp is tested again after the store read; if it changed meanwhile, matched
              // stays null and the verdict carries no answer.
              if (gate.matchesStamp(l)) {
                matched = pair.equals(expected);
                result = matched;
              }
              stamped = new Verdict(l, matched);
            }
          }
          return stamped;
        }
      case 3:
        {
          String s = (String) second;
          char[] cs = (char[]) first;
          long l = token;
          SecureVault vault = (SecureVault) in;
          int initialFlags = DraraNexAccountActivity.INITIAL_FLAGS;
          vault.getClass();
          SecureSession4 session;
          // The caller's chars are zeroed in the finally on every path, which is why the session
          // receives its own copy. If building the session fails, the derived key bytes are wiped
          // before the rethrow.
          synchronized (vault) {
            try {
              synchronized (vault) {
                s.getClass();
                AccountSnapshot snapshot =
                    (AccountSnapshot) vault.runLocked(new SwitchTask(vault, s, cs, l, 1));
              }
              byte[] bs = vault.deriveKey(cs);
              try {
                AccountSnapshot snapshot = vault.openDefaultStore(null);
                char[] cs1 = Arrays.copyOf(cs, cs.length);
                session = new SecureSession4(snapshot, cs1, bs);
              } catch (Exception e) {
                ByteArrays.wipe(bs);
                throw e;
              }
            } finally {
              Arrays.fill(cs, 0, cs.length, (char) 0);
            }
          }
          return session;
        }
      case 4:
        {
          RecoveryDocumentManager documents = (RecoveryDocumentManager) first;
          String s = (String) second;
          long l = token;
          SecureVault vault = (SecureVault) in;
          int initialFlags = DraraNexAccountActivity.INITIAL_FLAGS;
          vault.getClass();
          // Runs the vault task only when the UI state reports the recovery file as current;
          // otherwise the helper raises RECOVERY_FILE_NOT_CURRENT.
          if (documents.buildUiState(vault.openDefaultStore(null)).fileCurrent) {
            synchronized (vault) {
              s.getClass();
              result = (RecoveryToken) vault.runChecked(new VaultTask(vault, s, l, 0));
            }
          } else {
            ThrowHelpers.throwIllegalState("RECOVERY_FILE_NOT_CURRENT");
          }
          return result;
        }
      case 5:
        {
          Challenge2 challenge = (Challenge2) first;
          DraraNexMeetingActivity activity = (DraraNexMeetingActivity) second;
          long l = token;
          View view = (View) in;
          int zero = DraraNexMeetingActivity.ZERO;
          view.getClass();
          // A null challenge makes the click a no-op; otherwise the download runs under the
          // "meeting-download" loading key.
          if (challenge != null) {
            activity.runWithLoading(
                "meeting-download", new TransitionAction(activity, challenge, l, 1));
          }
          return UnitType.a;
        }
      case 6:
        {
          DraraNexTavoloActivity activity = (DraraNexTavoloActivity) first;
          long l = token;
          MediaImportTarget cancelToken = (MediaImportTarget) second;
          boolean booleanValue = (Boolean) in;
          UnitType unit = UnitType.a;
          // Acts only if the activity is active, the account, the card host and the mediaImport
          // screen are all unchanged.
          if (activity.active
              && l == activity.currentAccountId
              && activity.cardHost == cancelToken
              && Objects2.equal(activity.screen, "mediaImport")) {
            activity.resetState2();
            TableController controller = activity.getController();
            // ok becomes false when the controller is inactive or unconnected, when the session's
            // current table is not the controller's connection, or when no delivery is pending.
            if (!controller.active || controller.connection == null) {
              ok = false;
            } else {
              AppSession session = controller.session;
              if ((session != null ? session.currentTable() : null) != controller.connection
                  || activity.state.pendingDelivery == null) {
                ok = false;
              }
            }
            // Only a failed import with ok false returns to "tables"; a failed import with ok
            // true, or any successful import, shows "table".
            activity.screen = !booleanValue && !ok ? "tables" : "table";
            activity.renderScreen(null);
            // The warning appears only for a failed import with no receipt recorded.
            if (!booleanValue && activity.state.receipt == null) {
              activity.showMessage(
                  "La cosa non è arrivata sul tavolo. Guarda tra le tue cose prima di"
                      + " riprovare: una copia potrebbe essere già stata salvata.");
            }
          }
          return unit;
        }
      case 7:
        {
          DraraNexTavoloActivity activity = (DraraNexTavoloActivity) first;
          long l = token;
          Transform callback = (Transform) second;
          NoteMutation mutation = (NoteMutation) in;
          int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
          mutation.getClass();
          // The mutation is passed on only while the token is still the active gift id.
          if (activity.active && l == activity.activeGiftId) {
            callback.invoke(mutation);
          }
          return UnitType.a;
        }
      case 8:
        {
          long l = token;
          DraraNexTavoloActivity activity = (DraraNexTavoloActivity) first;
          LinearLayout layout = (LinearLayout) second;
          SecureBuffer document = (SecureBuffer) in;
          UnitType unit = UnitType.a;
          if (l == activity.activeGiftId
              && activity.active
              && Objects2.equal(activity.screen, "giftDetail")) {
            // The old views are removed first, so a null document leaves only the short error
            // text.
            layout.removeAllViews();
            if (document == null) {
              layout.addView(
                  TableProtocol.createBodyTextSmall(
                      activity, "Non riusciamo ad aprire questa copia.", 12.5F));
            } else {
              DraraNexTavoloActivity.renderObjectWithDefaults(
                  activity,
                  document,
                  layout,
                  true,
                  360,
                  activity.getPalette().accent,
                  16);
            }
          }
          return unit;
        }
      case 9:
        {
          DraraNexTavoloActivity activity = (DraraNexTavoloActivity) first;
          long l = token;
          SocialTableSnapshot snapshot = (SocialTableSnapshot) second;
          ProposalStatus status = (ProposalStatus) in;
          int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
          UnitType unit = UnitType.a;
          status.getClass();
          boolean active = activity.active;
          Handler handler = activity.mainHandler;
          // A result for an inactive activity, another screen or an older edit counter is ignored.
          if (active && Objects2.equal(activity.screen, "propose") && l == activity.editCounter) {
            if (status != ProposalStatus.SENT) {
              // Any status other than SENT lands here: the cards are marked unbuilt and the
              // controls are refreshed. TABLE_CHANGED also drops the table and goes back to the
              // list with an explanation.
              activity.cardsBuilt = false;
              if (status == ProposalStatus.TABLE_CHANGED) {
                activity.currentTable2 = null;
                activity.screen = "tables";
                activity.renderScreen(null);
                activity.showMessage(
                    "Questo tavolo è cambiato mentre preparavi la proposta. Riaprilo"
                        + " dalla lista per partire dalla composizione aggiornata.");
              }
              activity.updateProposeControls();
            } else {
              View overlay = activity.overlayFrame;
              // With an overlay and animations enabled, the overlay animates away over 700 ms
              // while two token-carrying tasks are posted for 500 ms and 1400 ms. Otherwise the
              // screen goes straight back to the tables list.
              if (overlay != null && ValueAnimator.areAnimatorsEnabled()) {
                overlay.animate()
                    .translationY(-(float) activity.dp(40))
                    .scaleX(0.4f)
                    .scaleY(0.4f)
                    .alpha(0.0f)
                    .setDuration(700L)
                    .setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR)
                    .start();
                handler.postDelayed(
                    new DelayedAction(activity, l, snapshot, 4), 500L);
                handler.postDelayed(
                    new StateDispatchTask(activity, l, 1), 1400L);
              } else {
                activity.currentTable2 = null;
                activity.screen = "tables";
                activity.renderScreen(null);
              }
            }
          }
          return unit;
        }
      case 10:
        {
          PopResponse response = (PopResponse) first;
          ExchangeContext context = (ExchangeContext) second;
          long l = token;
          ProfileSource source = (ProfileSource) in;
          source.getClass();
          // Builds the packet from the response and the input's profile; the default case differs
          // only in taking a started challenge.
          return ProtocolCodecs.buildPacket(response, context.session, source.profile, l);
        }
      case 11:
        // A gift card's button opens the gift (second) on the table screen (first).
        ((DraraNexTavoloActivity) first).openGift((RecoveryFileEntry) second);
        return Unit.INSTANCE;
      case 12: {
        // Formats a timing entry as NAME+MS, its offset in milliseconds from the start time
        // (token, in nanoseconds).
        Map.Entry entry = (Map.Entry) in;
        // A start token of 1_000_000_000 and a value of 1_250_000_000 give "NAME+250"; integer
        // division drops the sub-millisecond part, and a value before the start gives a negative
        // offset.
        return entry.getKey() + "+" + (((Number) entry.getValue()).longValue() - token) / 1_000_000L;
      }
      case 13:
        return ((PairTask) first).markSent(in);
      case 14: {
        // A document read under the media guard (in): the exchange (first) runs with its signal.
        MediaCancelGuard guard = (MediaCancelGuard) in;
        return ((CallbackDispatcher) first).invoke(guard.signal, new java.util.concurrent.atomic.AtomicReference());
      }
      case 15:
        // A relay service's step on the opened trust store (in).
        return ((DispatchAction) first).dispatch(in);
      case 16: {
        // A retired ticket: the table's note outbox (in) is kept as cancelled in the session (first).
        SocialNoteOutbox outbox = (SocialNoteOutbox) in;
        AppSession session = (AppSession) first;
        // A null outbox or session leaves nothing stored. Otherwise the copy keeps every field
        // except the state, which becomes CANCELLED, and the last flag, which becomes false.
        if (outbox != null && session != null) {
          session.conditionHost.putOutbox(new SocialNoteOutbox(outbox.tableId, outbox.revision, outbox.noteId,
              ConfirmationState.CANCELLED, outbox.storedRecipients, outbox.totalRecipients,
              outbox.contentId, false));
        }
        return Unit.INSTANCE;
      }
      case 17: {
        // A thing kept in the private store (in) under id first: its payload and its bytes.
        PrivateVault vault = (PrivateVault) in;
        MediaPayload payload = (MediaPayload) vault.objects.get(first);
        // An id with no stored payload raises NOT_FOUND; otherwise the result is a two-element
        // array holding the payload and its bytes.
        if (payload == null) {
          throw new StorageException(StorageStatus.NOT_FOUND);
        }
        return new Object[]{payload, vault.readObjectBytes(payload.media)};
      }
      case 18:
        // The kept copy named first, opened from the table's live source (in).
        return ((Dispatcher) in).openCopy((String) first);
      // Every tag other than 0 to 18 lands here; it differs from tag 10 only in where the
      // challenge comes from.
      default:
        {
          RecoveryPossessionStarted started =
              (RecoveryPossessionStarted) first;
          ExchangeContext context = (ExchangeContext) second;
          long l = token;
          ProfileSource source = (ProfileSource) in;
          source.getClass();
          return ProtocolCodecs.buildPacket(started.challenge, context.session, source.profile, l);
        }
    }
  }
}
