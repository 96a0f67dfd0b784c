package org.draranex.app;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import unnamed.AudienceCallback;
import unnamed.AudienceTarget;
import unnamed.Checks;
import unnamed.DefaultTapHandler;
import unnamed.DeliveryStatus;
import unnamed.Holder;
import unnamed.ListHelpers;
import unnamed.LoadTicket;
import unnamed.NoteDelivery;
import unnamed.ObjectDecorator;
import unnamed.ObjectKind;
import unnamed.ObjectLoadFallback;
import unnamed.ObjectLoadTask;
import unnamed.PersonOption;
import unnamed.PostItBinding;
import unnamed.PostItClickListener;
import unnamed.PostItSlot;
import unnamed.PostItView;
import unnamed.PrefixHelpers;
import unnamed.RenderTarget;
import unnamed.ResultGate;
import unnamed.TableObject;
import unnamed.TapGuard;
import unnamed.TapHandler;
import unnamed.TavoloCache;
import unnamed.TavoloConnection;
import unnamed.TavoloListener;
import unnamed.TavoloPage;
import unnamed.TavoloSession;
import unnamed.TavoloStore;
import unnamed.TavoloTask;
import unnamed.TextHelpers;
import unnamed.Ui;
import unnamed.Unreachable;
import unnamed.ViewAction;

/**
 * Activity for a table screen. Async work carries the loadGeneration it started under and is
 * dropped once the activity has stopped or the generation has moved on.
 */
public final class DraraNexTavoloActivity extends Activity {
    public Uri pendingUri;
    public long lastActionAt;
    public boolean resumed;
    public String pendingTableId;
    public Bitmap pendingBitmap;
    public long loadGeneration;
    public boolean started;
    public TavoloConnection connection;
    public boolean refreshing;
    public TapGuard tapGuard;
    public TavoloStore store;
    public LinearLayout footerLayout;
    public LinkedHashSet shownKeys;
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public LinearLayout listLayout;
    public TextView titleView;
    public Button backButton;
    public TextView subtitleView;
    public LinearLayout headerLayout;
    public TextView statusView;
    public Button actionButton;
    public TextView hintView;
    public TavoloCache cache;
    public TextView emptyView;
    public RenderTarget currentTarget;
    public TavoloSession session;
    public LinearLayout tableLayout;
    public boolean dialogOpen;
    public boolean loading;
    public TavoloListener listener;
    public Button primaryButton;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public final LinkedHashMap postIts = new LinkedHashMap<>();
    public final Set selectedKeys;
    public final LinkedHashMap objectViews;
    public final HashSet expandedKeys;
    public final HashSet disabledViews;
    public final TavoloTask refreshTask;
    public List visibleObjects;
    public final ArrayList pendingActions;
    public final HashSet loadTickets;
    public final IdentityHashMap identityCache;
    public final HashMap viewCache;
    public final HashSet seenIds;

    /**
     * Updates the note delivery panel only while the activity is started and generation still
     * matches loadGeneration, so a late callback from an older load leaves the views alone.
     */
    public static final void showNoteStatus(DraraNexTavoloActivity activity, long generation, TextView statusView,
            Holder retryButton, Holder cancelButton, Holder checkButton, NoteDelivery delivery) {
        if (activity.started && generation == activity.loadGeneration) {
            DeliveryStatus status = delivery != null ? delivery.status : null;
            // A null delivery or null status maps to -1 and shows the intro text, with all three
            // buttons hidden.
            int statusCase = status == null ? -1 : TavoloWhenMappings.DELIVERY_STATUS[status.ordinal()];
            String message;
            switch (statusCase) {
                case -1:
                    message = "Un biglietto per volta in questo tavolo. La cosa resta nel tuo telefono e sul tavolo.";
                    break;
                case 1:
                    message = delivery.retryable
                            ? "Non abbiamo ancora la conferma dell\u2019invio. Puoi riprovare con lo stesso biglietto."
                            : "La preparazione non \u00e8 finita. Ritira questo tentativo prima di lasciare un nuovo biglietto.";
                    break;
                case 2: {
                    String hint = delivery.retryable ? "Riprova per completare lo stesso invio."
                            : "Ritira questo tentativo prima di lasciare un nuovo biglietto.";
                    message = "Arrivato a " + delivery.reached + " persone su " + delivery.total + ". " + hint;
                    break;
                }
                case 3:
                    message = "Biglietto lasciato. Questa conferma non dice se qualcuno l\u2019ha gi\u00e0 letto.";
                    break;
                case 4:
                    message = "Biglietto ritirato. La cosa resta sul tavolo come sempre.";
                    break;
                default:
                    // Any other mapped value returns before the status text or buttons are
                    // touched.
                    Unreachable.fail();
                    return;
            }
            statusView.setText(message);
            if (retryButton.value == null) {
                Checks.throwUninitialized("retryButton");
                throw null;
            }
            ((Button) retryButton.value).setVisibility(delivery != null && delivery.retryable ? 0 : 8);
            if (cancelButton.value == null) {
                Checks.throwUninitialized("cancelButton");
                throw null;
            }
            ((Button) cancelButton.value).setVisibility(
                    delivery != null && delivery.status != DeliveryStatus.CANCELLED ? 0 : 8);
            if (checkButton.value == null) {
                Checks.throwUninitialized("checkButton");
                throw null;
            }
            ((Button) checkButton.value).setVisibility(delivery != null ? 0 : 8);
        }
    }

    /**
     * Spells 0 to 10 as Italian words and falls back to digits outside that range, e.g. 3 gives
     * "tre", 11 gives "11" and -1 gives "-1".
     */
    public static String numberWord(int number) {
        List words = ListHelpers.listOf(new String[]{"nessuno", "uno", "due", "tre", "quattro", "cinque", "sei",
                "sette", "otto", "nove", "dieci"});
        return (String) (number >= 0 && number < words.size() ? words.get(number) : String.valueOf(number));
    }

    // Bits of mask mark defaulted arguments: 8 shows the caption, 0x10 drops placeholder, 0x20 drops decorator.
    public static FrameLayout buildObjectCard(DraraNexTavoloActivity activity, TableObject object, boolean decorate,
            String badge, boolean placeholder, ObjectDecorator decorator, int mask) {
        boolean showCaption = (mask & 8) != 0;
        boolean usePlaceholder = (mask & 0x10) != 0 ? false : placeholder;
        ObjectDecorator cardDecorator = (mask & 0x20) != 0 ? null : decorator;
        FrameLayout card = new FrameLayout(activity);
        card.setBackground(Ui.roundedBackground(activity.palette().cardColor, activity.dp(6),
                activity.palette().dark ? Color.argb(56, 0, 0, 0) : activity.palette().outlineColor, activity.dp(1)));
        card.setElevation(activity.dp(3));
        card.setPadding(activity.dp(5), activity.dp(5), activity.dp(5),
                activity.dp(!showCaption && object.kind != ObjectKind.TEXT ? 11 : 5));
        card.setClipToPadding(false);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(1);
        card.addView(column, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout preview = new LinearLayout(activity);
        preview.setOrientation(1);
        preview.setBackground(Ui.roundedBackground(activity.palette().surfaceColor, activity.dp(3), null, 0));
        preview.setClipToOutline(true);
        if (usePlaceholder) {
            column.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1.0F));
            activity.fillPlaceholder(preview);
        } else {
            switch (TavoloWhenMappings.OBJECT_KIND[object.kind.ordinal()]) {
                // This branch drops the preview background, reserves 13dp at the end, decorates at
                // 60 instead of 56 and never adds a caption. A supplied decorator wins over the
                // decorate flag in both branches.
                case 1:
                    preview.setBackground(null);
                    preview.setPaddingRelative(0, 0, activity.dp(13), 0);
                    column.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                    activity.fillPreview(4, object, preview);
                    if (cardDecorator != null) {
                        cardDecorator.decorate(preview, 60);
                        break;
                    }
                    if (decorate) {
                        activity.decorateObject(object, preview, false, 60);
                    }
                    break;
                default:
                    column.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                    activity.fillPreview(4, object, preview);
                    if (cardDecorator != null) {
                        cardDecorator.decorate(preview, 56);
                    } else if (decorate) {
                        activity.decorateObject(object, preview, false, 56);
                    }
                    // Caption height is ceil(textSize × 1.22) × 2. For example, 30px text gives
                    // ceil(36.6) = 37, so the caption is 74px.
                    if (showCaption) {
                        TextView caption = Ui.label(activity, object.caption, 9.5F, 400, activity.palette().mutedColor);
                        caption.setTypeface(Ui.typeface(activity, 400));
                        caption.setFontVariationSettings("'opsz' 14, 'wght' 400");
                        caption.setMaxLines(2);
                        caption.setEllipsize(TextUtils.TruncateAt.END);
                        Ui.setLineHeight(caption, 1.22F);
                        // Room for exactly two caption lines.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                                (int) Math.ceil(caption.getTextSize() * 1.22F) * 2);
                        params.topMargin = activity.dp(5);
                        column.addView(caption, params);
                    }
                    break;
            }
        }
        if (badge != null) {
            TextView badgeView = Ui.label(activity, badge, 8.5F, 500, activity.palette().cardColor);
            badgeView.setGravity(17);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(activity.palette().mutedColor);
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top-right (5dp) and bottom-left (6dp) corners are rounded.
            drawable.setCornerRadii(new float[]{0.0F, 0.0F, activity.dp(5), activity.dp(5), 0.0F, 0.0F,
                    activity.dp(6), activity.dp(6)});
            badgeView.setBackground(drawable);
            badgeView.setMinWidth(activity.dp(17));
            badgeView.setMinimumWidth(activity.dp(17));
            badgeView.setPadding(activity.dp(3), 0, activity.dp(3), 0);
            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the badge text is not read out on its own.
            badgeView.setImportantForAccessibility(2);
            // 8388661 is TOP|END and -2 is WRAP_CONTENT. The negative margins push the badge 5dp
            // past the card's top and end edges.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, activity.dp(17), 8388661);
            params.topMargin = -activity.dp(5);
            params.setMarginEnd(-activity.dp(5));
            card.addView(badgeView, params);
        }
        return card;
    }

    // Bits of mask mark defaulted arguments: 4 places the post-it at the bottom, 8 uses the default tap handler.
    public static void attachPostIt(DraraNexTavoloActivity activity, FrameLayout card, PostItSlot slot,
            TapHandler onTap, int mask) {
        TapHandler handler = onTap;
        boolean alignTop = (mask & 4) == 0;
        if ((mask & 8) != 0) {
            handler = new DefaultTapHandler(4);
        }
        boolean dismissed = slot.dismissed;
        TableObject object = slot.object;
        // A dismissed slot or one with no items leaves the card unchanged, including its padding.
        if (!dismissed && slot.count > 0) {
            PostItView postIt = new PostItView(activity);
            postIt.setTag("post-it:" + object.id);
            postIt.setClickable(true);
            postIt.setFocusable(true);
            postIt.setOnClickListener(new PostItClickListener(handler, activity, slot, 1));
            // Keyed as owner:id, the same form ownerFromKey splits. A second post-it for the same
            // key replaces the earlier binding in postIts.
            String key = object.owner + ":" + object.id;
            PostItBinding binding = new PostItBinding(slot, postIt);
            activity.postIts.put(key, binding);
            activity.bindPostIt(binding);
            int lift = activity.px(4.0F);
            int startInset = activity.dp(7) + lift;
            int bottomInset;
            if (alignTop) {
                bottomInset = 0;
            } else {
                int bottomLift = activity.px(4.0F);
                bottomInset = activity.dp(8) + bottomLift;
            }
            // This replaces the whole padding set by buildObjectCard: top and end become 0, start
            // makes room for the post-it, and bottom is used only when the post-it sits at the
            // bottom.
            card.setPadding(startInset, 0, 0, bottomInset);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.dp(34), activity.dp(32),
                    (alignTop ? 48 : 80) | 0x800003);
            // The negative start margin cancels the start inset, so the post-it straddles the
            // card's start edge instead of sitting inside the padding.
            params.setMarginStart(-startInset);
            if (alignTop) {
                int offset = activity.dp(49) - activity.dp(32);
                // Places the post-it dp(49) − dp(32) − dp(6), about 11dp, plus px(4) below the
                // top.
                params.topMargin = activity.px(4.0F) + offset - activity.dp(6);
            } else {
                int bottomLift = activity.px(4.0F);
                params.bottomMargin = -(activity.dp(8) + bottomLift);
            }
            card.addView(postIt, params);
        }
    }

    /**
     * Rechecks with seating that the chosen target is still current before closing the chooser. If
     * it has gone stale, the dialog stays open with a message. The chooser is dismissed before the
     * callback runs.
     */
    public static final void confirmAudience(TapGuard guard, DraraNexTavoloActivity activity, Holder target,
            Holder chooser, AudienceCallback callback) {
        if (guard.allow() && !activity.state.locked) {
            if (!activity.seating().isCurrent((AudienceTarget) target.value)) {
                activity.showMessage("Il tavolo o la presenza della persona scelta \u00e8 cambiato. Chiudi e scegli di nuovo a chi mostrare la cosa.");
                return;
            }
            AudienceTarget chosen = (AudienceTarget) target.value;
            if (chooser.value == null) {
                Checks.throwUninitialized("chooser");
                throw null;
            }
            ((AlertDialog) chooser.value).dismiss();
            callback.onChosen(chosen);
        }
    }

    public static final void pickPerson(TapGuard guard, DraraNexTavoloActivity activity, Holder target,
            LinearLayout pickerLayout, LinearLayout rowLayout, String personId) {
        if (guard.allow() && !activity.state.locked) {
            AudienceTarget found = activity.seating().findTarget(personId);
            // A missing person, or one who differs from the currently held target, falls through
            // to the message below.
            if (found != null && found.personId.equals(((AudienceTarget) target.value).personId)) {
                AudienceTarget current = (AudienceTarget) target.value;
                // Only accept the person if neither the table nor the presence changed meanwhile.
                if (found.tableVersion == current.tableVersion && found.presenceVersion == current.presenceVersion) {
                    target.value = found;
                    pickerLayout.setVisibility(8);
                    renderAudienceRow(rowLayout, activity, target, pickerLayout);
                    return;
                }
            }
            activity.showMessage("Questa persona non \u00e8 pi\u00f9 seduta qui, oppure il tavolo \u00e8 cambiato. Scegli di nuovo.");
        }
    }

    public static final void renderAudienceRow(LinearLayout rowLayout, DraraNexTavoloActivity activity,
            Holder target, LinearLayout pickerLayout) {
        // Clearing first keeps repeated calls from stacking rows.
        rowLayout.removeAllViews();
        String recipientName = ((AudienceTarget) target.value).audience.recipientName;
        String title = recipientName != null ? "Solo ".concat(recipientName) : "Tutti al tavolo";
        String recipientId = ((AudienceTarget) target.value).audience.recipientId;
        // Title and detail are chosen separately: title from recipientName, detail and icon from
        // recipientId.
        String detail = recipientId == null ? "tutti aprono il contenuto"
                : "gli altri vedono soltanto \u00abRiservato\u00bb";
        String icon = recipientId == null ? "people" : "lock";
        ViewAction togglePicker = new ViewAction(15, pickerLayout);
        rowLayout.addView(activity.optionButton(title, detail, icon, "table-object-audience-change",
                activity.palette().accentColor, togglePicker));
    }

    public static final void updatePersonOptions(HashMap options, Holder selection, Holder goButton) {
        Iterator iterator = options.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            View option = (View) entry.getValue();
            PersonOption selected = (PersonOption) selection.value;
            option.setSelected(Checks.areEqual(key, selected != null ? selected.id : null));
            View tick = option.findViewWithTag("tick");
            if (tick != null) {
                PersonOption current = (PersonOption) selection.value;
                String currentId = current != null ? current.id : null;
                // 4 is INVISIBLE, so unselected ticks keep their space and the rows don't shift.
                tick.setVisibility(Checks.areEqual(key, currentId) ? 0 : 4);
            }
        }
        PersonOption selected = (PersonOption) selection.value;
        String name = selected != null ? selected.name : null;
        if (goButton.value == null) {
            Checks.throwUninitialized("go");
            throw null;
        }
        String label;
        if (name == null) {
            label = "Scegli chi \u00e8 seduto";
        } else {
            String trimmed = TextHelpers.trim(name).toString();
            // "ad" is chosen from the trimmed name's first letter, in either case. For example,
            // "Anna" gives "Regala ad Anna" and "Bruno" gives "Regala a Bruno".
            boolean startsWithA = trimmed.length() != 0 && Character.toLowerCase(trimmed.charAt(0)) == 'a';
            label = (startsWithA ? "Regala ad " : "Regala a ").concat(name);
        }
        ((Button) goButton.value).setText(label);
        if (goButton.value == null) {
            Checks.throwUninitialized("go");
            throw null;
        }
        ((Button) goButton.value).setEnabled(name != null);
    }

    /**
     * The "pile:" prefix is checked before "gift:". For example, "pile:u1" gives "u1", "gift:x"
     * gives null, and "u1:o9" gives "u1", matching the owner:id keys in attachPostIt.
     */
    public static final String ownerFromKey(String key) {
        if (PrefixHelpers.startsWith(key, "pile:")) {
            return TextHelpers.removePrefix(key, "pile:");
        }
        if (key.startsWith("gift:")) {
            return null;
        }
        return TextHelpers.substringBefore(key, ':');
    }

    /**
     * Walks the tree depth-first, root included, and adds every view that is already disabled to
     * disabledViews.
     */
    public static final void collectDisabledViews(DraraNexTavoloActivity activity, View view) {
        if (!view.isEnabled()) {
            activity.disabledViews.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int index = 0; index < childCount; index++) {
                collectDisabledViews(activity, group.getChildAt(index));
            }
        }
    }

    public static final void loadObjectAsync(DraraNexTavoloActivity activity, long generation, RenderTarget target,
            LinearLayout layout, Holder request, ResultGate gate, boolean expanded, int width, boolean highlighted,
            int height, boolean animated, String label, boolean fromCache, TableObject object, int attempt) {
        HashSet tickets = activity.loadTickets;
        // Nothing is scheduled once the activity has stopped, the generation has moved on or the
        // target is detached.
        if (activity.started && generation == activity.loadGeneration && target.isAttached()) {
            Object registered = activity.identityCache.get(layout);
            if (request.value == null) {
                Checks.throwUninitialized("request");
                throw null;
            }
            // Skip if the layout has been bound to a newer request in the meantime.
            if (registered == request.value) {
                LoadTicket ticket = new LoadTicket();
                // The ticket is added before execute so it is in loadTickets by the time the task
                // can run.
                tickets.add(ticket);
                DraraNexApplication application = activity.application();
                ObjectLoadTask task = new ObjectLoadTask(activity, generation, ticket, target, expanded, width,
                        highlighted, height, animated, label, layout, request, fromCache, gate, object, attempt);
                try {
                    application.backgroundExecutor.execute(task);
                } catch (RejectedExecutionException e) {
                    // On rejection the ticket is withdrawn and a fallback is delivered through the
                    // gate on the calling thread, so the request still gets an outcome.
                    tickets.remove(ticket);
                    gate.deliver(new ObjectLoadFallback(layout, activity, generation, target, request, gate, expanded,
                            width, highlighted, height, animated, label, fromCache, object, attempt, 0));
                }
            }
        }
    }

    public static void renderObjectWithDefaults(DraraNexTavoloActivity activity, RenderTarget target,
            LinearLayout layout, boolean expanded, int width, int height, int mask) {
        // Bit 0x20 sets the sixth argument to true, bit 0x80 sets the last one to false, and the
        // fifth is always 0.
        activity.renderObject(target, layout, expanded, width, 0, (mask & 0x20) != 0, height, (mask & 0x80) == 0);
    }
}
